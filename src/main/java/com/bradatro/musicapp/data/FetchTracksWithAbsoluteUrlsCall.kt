/*
 * Fetches tracks for a scope, with full-search and remote options fixed at construction, then
 * returns the response with each track's url, audioUrl and thumbnailUrl passed through the
 * repository's absolutizeUrl against the call-time base URL.
 */
package com.bradatro.musicapp.data

private class FetchTracksWithAbsoluteUrlsCall(
    private val scope: String,
    private val fullSearch: Boolean,
    private val includeRemote: Boolean?,
    private val repository: MusicRepository
) : suspend (MusicApi, String) -> MusicTracksResponse {
    override suspend fun invoke(api: MusicApi, baseUrl: String): MusicTracksResponse {
        // includeRemote may be null and is handed to fetchTracks unchanged.
        val response = api.fetchTracks(
            scope = scope,
            fullSearch = fullSearch,
            includeRemote = includeRemote
        )
        // Only the tracks list is rewritten; other response fields stay as returned.
        return response.copy(
            tracks = response.tracks.map { track ->
                track.copy(
                    url = repository.absolutizeUrl(track.url, baseUrl),
                    audioUrl = repository.absolutizeUrl(track.audioUrl, baseUrl),
                    thumbnailUrl = repository.absolutizeUrl(track.thumbnailUrl, baseUrl)
                )
            }
        )
    }
}
