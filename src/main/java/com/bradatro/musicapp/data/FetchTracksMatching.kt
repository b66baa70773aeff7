/*
 * Runs a full search for the query and rewrites each returned track's three URLs through the
 * repository's absolutizeUrl against baseUrl.
 */
package com.bradatro.musicapp.data

suspend fun fetchTracksMatching(api: MusicApi, baseUrl: String, normalizedQuery: String, repository: MusicRepository): MusicTracksResponse {
    val response = api.fetchTracks(fullSearch = true, query = normalizedQuery)
    // copy keeps every other response field as returned; an empty track list simply maps to an
    // empty list.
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
