/*
 * Watches player UI states. Each new non-null media id goes to the model, or is parked as
 * pendingInitialTrackId until the manual queue is restored. The Jam ended callback fires once per
 * transition into STATE_ENDED.
 */
package com.bradatro.musicapp

import androidx.media3.common.Player
import com.bradatro.musicapp.player.PlayerUiState

internal class PlayerStateObserver(private val model: AppViewModel) {
    private var lastId: String? = null
    private var lastPlaybackState = 0

    operator fun invoke(state: PlayerUiState) {
        if (state.mediaId != null && state.mediaId != lastId) {
            lastId = state.mediaId
            if (model.restoredManualQueueFromPlayer) {
                model.onTrackChanged(state.mediaId)
            } else {
                model.pendingInitialTrackId = state.mediaId
            }
        }
        // Comparing with the previous state means repeated ENDED emissions trigger only one
        // callback.
        if (state.playbackState == Player.STATE_ENDED && lastPlaybackState != Player.STATE_ENDED) {
            model.onJamPlaybackEnded(state)
        }
        lastPlaybackState = state.playbackState
    }
}
