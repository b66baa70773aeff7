/*
 * Turns a finished drag in the queue list into one move call: the class compares a track's index
 * in the original queue list with its index in a locally reordered copy and reports that pair. A
 * separate function forwards an index pair to the view model.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.bradatro.musicapp.data.MusicTrack

internal fun MoveQueueItemAction(
    vm: AppViewModel,
): (Int, Int) -> Unit = { p1: Int, p2: Int -> vm.moveQueueItem(p1, p2) }

internal class MoveQueueItemAction(
    private val manualItems: List<MusicTrack>,
    private val localItems: SnapshotStateList<MusicTrack>,
    private val onMoveQueueItem: (Int, Int) -> Unit,
    private val draggedTrackId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val draggedId = draggedTrackId.value
        // The dragged id is cleared before any check, so the drag state resets even when no move
        // is sent.
        draggedTrackId.value = null
        if (draggedId != null) {
            // Original position in the queue versus the position after the local drag
            val fromIndex = manualItems.indexOfFirst { it.id == draggedId }
            val toIndex = localItems.indexOfFirst { it.id == draggedId }
            // Nothing is sent if the id is missing from either list or did not move; a track at
            // index 2 dropped at 0 gives onMoveQueueItem(2, 0).
            if (fromIndex >= 0 && toIndex >= 0 && fromIndex != toIndex) {
                onMoveQueueItem(fromIndex, toIndex)
            }
        }
    }

}
