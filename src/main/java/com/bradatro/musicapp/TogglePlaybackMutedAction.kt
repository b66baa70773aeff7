/*
 * Requests the opposite of the captured app state's playbackMuted value through the mute setter
 * callback.
 */
package com.bradatro.musicapp

class TogglePlaybackMutedAction(
    private val onSetPlaybackMuted: (Boolean) -> Unit,
    private val appState: AppUiState
) : () -> Unit {
    override fun invoke() {
        onSetPlaybackMuted(!appState.playbackMuted)
    }
}
