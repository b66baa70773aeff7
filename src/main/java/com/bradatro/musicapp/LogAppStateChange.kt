/*
 * Records a bug-report state event with the login, network, offline, loading and auto-refresh
 * flags as strings, plus the number of tracks rather than their contents.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.bugreport.BugReportLog

private fun logAppStateChange(uiState: AppUiState) {
    BugReportLog.event(
        "state",
        "app_state_changed",
        mapOf(
            "logged_in" to uiState.loggedIn.toString(),
            "network_online" to uiState.networkOnline.toString(),
            "offline_mode" to uiState.offlineMode.toString(),
            "loading" to uiState.loading.toString(),
            "auto_refreshing" to uiState.autoRefreshing.toString(),
            "track_count" to uiState.tracks.size.toString()
        )
    )
}
