/*
 * A no-argument callback that turns off selecting tracks to hide through setSelectingTracksToHide,
 * then replaces the held track-id set with an empty set.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.HiddenLibraryTrackIds

internal class ClearTrackSelection(
    private val selectedTrackIdState: HiddenLibraryTrackIds,
    private val selectingTracksToHide: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setSelectingTracksToHide(selectingTracksToHide, false)
        selectedTrackIdState.replace(emptySet())
    }
}
