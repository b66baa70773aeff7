/*
 * Restores the selected hidden tracks in one call, then leaves selection mode and empties the
 * selection.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicTrack

internal class RestoreSelectedAction(
    private val selectedIdState: HiddenLibraryTrackIds,
    private val onRestoreSelected: (List<MusicTrack>) -> Unit,
    private val tracks: List<MusicTrack>,
    private val selectionMode: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Matching tracks keep list order, and unmatched ids are dropped: ids {b, x} over [a, b,
        // c] give [b].
        val selectedIdsSnapshot = selectedIdState.ids
        val selectedTracks = tracks.filter { it.id in selectedIdsSnapshot }
        onRestoreSelected(selectedTracks)
        setSelectionMode(selectionMode, false)
        selectedIdState.replace(emptySet())
    }

}
