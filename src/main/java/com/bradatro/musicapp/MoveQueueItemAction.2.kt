package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.bradatro.musicapp.data.MusicTrack

private class MoveQueueItemAction(
    private val manualItems: List<MusicTrack>,
    private val localItems: SnapshotStateList<MusicTrack>,
    private val onMoveQueueItem: (Int, Int) -> Unit,
    private val draggedTrackId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val draggedId = draggedTrackId.value
        // Cleared before the checks, so the drag ends even when no move is reported.
        draggedTrackId.value = null
        if (draggedId != null) {
            // Original position in the queue versus the position after the local drag
            val fromIndex = manualItems.indexOfFirst { it.id == draggedId }
            val toIndex = localItems.indexOfFirst { it.id == draggedId }
            // A track missing from either list, or an unchanged position such as 2 to 2, reports
            // nothing.
            if (fromIndex >= 0 && toIndex >= 0 && fromIndex != toIndex) {
                onMoveQueueItem(fromIndex, toIndex)
            }
        }
    }

}
