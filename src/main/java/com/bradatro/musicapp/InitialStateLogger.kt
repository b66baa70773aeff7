/*
 * When invoked, resets the bug report upload status, begins a bug report session tied to the
 * activity, and records one event describing the current app and player state.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.State

import com.bradatro.musicapp.bugreport.BugReportLog
import com.bradatro.musicapp.bugreport.BugReportSessionStore
import com.bradatro.musicapp.player.PlayerUiState

internal class InitialStateLogger(
    private val viewModel: AppViewModel,
    private val activity: MainActivity,
    private val state: State<AppUiState>,
    private val playerState: State<PlayerUiState>
) : () -> Unit {
    override fun invoke() {
        viewModel.clearBugReportUploadStatus()
        BugReportSessionStore.begin(activity)
        // Values are read from the State objects at call time and sent as strings; player_active
        // is true only when the player has a media id.
        BugReportLog.event(
            "state",
            "initial_app_state",
            mapOf(
                "network_online" to state.value.networkOnline.toString(),
                "offline_mode" to state.value.offlineMode.toString(),
                "track_count" to state.value.tracks.size.toString(),
                "player_active" to (playerState.value.mediaId != null).toString()
            )
        )
    }
}
