/*
 * Opens the multi-selection actions only when the captured selection is non-empty; an empty
 * selection leaves the flag as it was.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

import com.bradatro.musicapp.data.MusicTrack

internal class ShowMultiSelectionActionsAction(
    private val selectedTracks: List<MusicTrack>,
    private val showMultiSelectionActions: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (selectedTracks.isNotEmpty()) {
            showMultiSelectionActions.value = true
        }
    }
}
