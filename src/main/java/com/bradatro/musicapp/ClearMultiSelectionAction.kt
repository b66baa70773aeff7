/*
 * Resets multi-selection as a no-argument callback: it hides the multi-selection actions, leaves
 * hide-selection mode, then empties the shared selected-track id set.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

import com.bradatro.musicapp.data.HiddenLibraryTrackIds

internal class ClearMultiSelectionAction(
    private val selectedTrackIdState: HiddenLibraryTrackIds,
    private val showMultiSelectionActions: MutableState<Boolean>,
    private val selectingTracksToHide: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMultiSelectionActions.value = false
        selectingTracksToHide.value = false
        selectedTrackIdState.replace(emptySet())
    }
}
