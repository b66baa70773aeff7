/*
 * Records a playback event in the bug-report log, with two string flags read from the current
 * player state.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.State
import com.bradatro.musicapp.bugreport.BugReportLog
import com.bradatro.musicapp.player.PlayerUiState

@Suppress("RedundantSuspendModifier")
private suspend fun logPlayerStateChanges(playerState: State<PlayerUiState>) {
    BugReportLog.event(
        "playback",
        "player_state_changed",
        mapOf(
            "has_track" to (playerState.value.mediaId != null).toString(),
            "playing" to playerState.value.isPlaying.toString()
        )
    )
}
