/*
 * Toggles a track's selection on tap, but only while selection mode is on. Otherwise the tap does
 * nothing.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicTrack

internal class TrackSelectionToggleAction(
    private val selectedIdState: HiddenLibraryTrackIds,
    private val track: MusicTrack,
    private val selectionModeState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (hiddenLibrarySelectionMode(selectionModeState)) {
            // Membership in ids decides the direction: a present id calls restore, and an absent
            // id calls hide.
            if (track.id in selectedIdState.ids) {
                selectedIdState.restore(track.id)
            } else {
                selectedIdState.hide(track.id)
            }
        }
    }
}
