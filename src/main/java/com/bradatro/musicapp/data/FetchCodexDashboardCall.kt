/*
 * Fetches the CodexDashboard by delegating to MusicApi.fetchCodexDashboard when invoked.
 */
package com.bradatro.musicapp.data

private class FetchCodexDashboardCall {
    suspend operator fun invoke(
        api: MusicApi,
        baseUrl: String
    ): CodexDashboard {
        return api.fetchCodexDashboard()
    }
}
