/*
 * Selection handler for one track: selecting hides the track's id in the shared hidden-ids state,
 * and deselecting restores it.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicTrack

internal class HiddenLibraryTrackToggle(
    private val selectedIdState: HiddenLibraryTrackIds,
    private val track: MusicTrack,
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        if (selected) selectedIdState.hide(track.id) else selectedIdState.restore(track.id)
    }
}
