/*
 * Clears a multi-select: invoking it turns selection mode off, then replaces the selected track
 * ids with an empty set.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.HiddenLibraryTrackIds

internal class ClearSelectionAction(
    private val selectedIdState: HiddenLibraryTrackIds,
    private val selectionMode: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        setSelectionMode(selectionMode, false)
        selectedIdState.replace(emptySet())
    }

}
