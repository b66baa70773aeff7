/*
 * Enters hide-selection mode, starting from the given track.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicTrack

private class StartHideSelectionAction(
    private val selectedTrackIdState: HiddenLibraryTrackIds,
    private val track: MusicTrack,
    private val selectingTracksToHide: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The mode flag is set first, and then replace is handed a one-element set holding this
        // track's id.
        selectingTracksToHide.value = true
        selectedTrackIdState.replace(setOf(track.id))
    }
}
