/*
 * Restores the manual queue once, from the first queue state that arrives while the player is
 * connected and has a current index. It then replays any parked track id.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.player.QueueState

internal class QueueStateRestorer(private val model: AppViewModel) {
    operator fun invoke(state: QueueState) {
        if (model.restoredManualQueueFromPlayer) return
        if (!model.playerController.uiState.value.connected || state.currentIndex < 0) {
            return
        }

        // Set first, so that later queue states return immediately and PlayerStateObserver reports
        // track changes directly.
        model.restoredManualQueueFromPlayer = true
        model.setManualQueueIds(
            reconcileRestoredManualQueueIds(model.manualQueueIds.value, state.mediaIds, state.currentIndex),
        )
        model.updateQueueState()
        model.pendingInitialTrackId?.let {
            model.pendingInitialTrackId = null
            model.onTrackChanged(it)
        }
    }
}
