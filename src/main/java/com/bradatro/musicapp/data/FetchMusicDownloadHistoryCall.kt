/*
 * Wraps a download-history request, fixed by allUsers and limit, as a suspend API call; the base
 * URL goes unused.
 */
package com.bradatro.musicapp.data

private class FetchMusicDownloadHistoryCall(
    private val allUsers: Boolean,
    private val limit: Int
) : suspend (MusicApi, String) -> List<MusicDownloadHistoryItem> {
    override suspend fun invoke(api: MusicApi, baseUrl: String): List<MusicDownloadHistoryItem> =
        api.fetchMusicDownloadHistory(allUsers = allUsers, limit = limit)
}
