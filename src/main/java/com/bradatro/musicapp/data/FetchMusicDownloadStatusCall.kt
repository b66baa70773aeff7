/*
 * Fetches one job's download status and, when it carries a track, returns it with the track's url,
 * audioUrl and thumbnailUrl passed through the repository's absolutizeUrl against the call's base
 * URL.
 */
package com.bradatro.musicapp.data

internal class FetchMusicDownloadStatusCall(
    private val jobId: String,
    private val repository: MusicRepository
) : suspend (MusicApi, String) -> MusicDownloadJobStatus {
    override suspend fun invoke(api: MusicApi, baseUrl: String): MusicDownloadJobStatus {
        val status = api.fetchMusicDownloadStatus(jobId)
        // A null track stays null through the safe call, so no URL is touched.
        return status.copy(
            track = status.track?.copy(
                url = repository.absolutizeUrl(status.track.url, baseUrl),
                audioUrl = repository.absolutizeUrl(status.track.audioUrl, baseUrl),
                thumbnailUrl = repository.absolutizeUrl(status.track.thumbnailUrl, baseUrl)
            )
        )
    }
}
