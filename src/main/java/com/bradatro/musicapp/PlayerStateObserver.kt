package com.bradatro.musicapp

import com.bradatro.musicapp.player.PlayerUiState
import kotlin.jvm.internal.Ref

// Player playback state value for "ended".
private const val PLAYBACK_STATE_ENDED = 4

internal class PlayerStateObserver(
    private val model: AppViewModel,
    private val lastId: Ref.ObjectRef<String?>,
    private val lastPlaybackState: Ref.IntRef,
) {
    operator fun invoke(state: PlayerUiState) {
        if (state.mediaId != null && state.mediaId != lastId.element) {
            lastId.element = state.mediaId
            // Until the queue is restored, only the latest new media id is kept for
            // QueueStateRestorer to replay.
            if (model.restoredManualQueueFromPlayer) {
                model.onTrackChanged(state.mediaId)
            } else {
                model.pendingInitialTrackId = state.mediaId
            }
        }
        // Fires once per transition into ended, not for repeated ended states.
        if (state.playbackState == PLAYBACK_STATE_ENDED && lastPlaybackState.element != PLAYBACK_STATE_ENDED) {
            model.onJamPlaybackEnded(state)
        }
        lastPlaybackState.element = state.playbackState
    }
}
