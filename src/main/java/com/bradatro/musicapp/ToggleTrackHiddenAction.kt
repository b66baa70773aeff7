/*
 * Flips one track's membership in a HiddenLibraryTrackIds holder each time it is invoked.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicTrack

private class ToggleTrackHiddenAction(
    private val selectedTrackIdState: HiddenLibraryTrackIds,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() {
        // Current membership decides the call: if ids already holds 7 for track 7, restore(7)
        // runs; otherwise hide(7) runs.
        if (selectedTrackIdState.ids.contains(track.id)) {
            selectedTrackIdState.restore(track.id)
        } else {
            selectedTrackIdState.hide(track.id)
        }
    }
}
