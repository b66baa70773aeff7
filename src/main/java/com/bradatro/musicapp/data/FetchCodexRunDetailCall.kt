/*
 * Holds one run ID and, when invoked, fetches that run's CodexRunDetail through
 * MusicApi.fetchCodexRunDetail.
 */
package com.bradatro.musicapp.data

private class FetchCodexRunDetailCall(
    private val runId: String
) {
    suspend operator fun invoke(
        api: MusicApi,
        baseUrl: String
    ): CodexRunDetail {
        return api.fetchCodexRunDetail(runId)
    }
}
