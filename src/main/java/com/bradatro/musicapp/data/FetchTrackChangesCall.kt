/*
 * Fetches track changes since a given revision and returns them with each upserted track's url,
 * audioUrl and thumbnailUrl passed through the repository's absolutizeUrl against the base URL
 * given at call time.
 */
package com.bradatro.musicapp.data

internal class FetchTrackChangesCall(
    private val sinceRevision: Long,
    private val repository: MusicRepository
) : suspend (MusicApi, String) -> MusicTrackChanges {
    override suspend fun invoke(api: MusicApi, baseUrl: String): MusicTrackChanges {
        val changes = api.fetchTrackChanges(sinceRevision)
        // Only upserts are rewritten; all other fields of the changes result keep the values the
        // API returned.
        return changes.copy(
            upserts = changes.upserts.map { track ->
                track.copy(
                    url = repository.absolutizeUrl(track.url, baseUrl),
                    audioUrl = repository.absolutizeUrl(track.audioUrl, baseUrl),
                    thumbnailUrl = repository.absolutizeUrl(track.thumbnailUrl, baseUrl)
                )
            }
        )
    }
}
