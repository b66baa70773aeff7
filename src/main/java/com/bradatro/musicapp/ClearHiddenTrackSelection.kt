/*
 * Action that flips the hide-selection mode, whichever way it currently is, and empties the
 * selected track ids in both cases.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.HiddenLibraryTrackIds

private class ClearHiddenTrackSelection(
    private val selectedTrackIdState: HiddenLibraryTrackIds,
    private val selectingTracksToHide: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectingTracksToHide.value = !selectingTracksToHide.value
        selectedTrackIdState.replace(emptySet())
    }
}
