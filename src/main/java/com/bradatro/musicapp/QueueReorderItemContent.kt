/*
 * Draws one manually queued track inside a reorderable list and commits a drag when it ends.
 * localItems holds the live order being rearranged, manualItems holds the order before the drag,
 * and draggedTrackId is read as the id of the moved track. On drop, the track's position in both
 * lists gives the move, and the id is then cleared.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicTrack
import sh.calvin.reorderable.ReorderableCollectionItemScope

internal class QueueReorderItemContent(
    private val localItems: SnapshotStateList<MusicTrack>,
    private val track: MusicTrack,
    private val queueState: QueueUiState,
    private val onPlayQueueIndex: (Int) -> Unit,
    private val onRemoveQueueItem: (Int) -> Unit,
    private val manualItems: List<MusicTrack>,
    private val onMoveQueueItem: (Int, Int) -> Unit,
    private val draggedTrackId: MutableState<String?>,
) : @Composable (sh.calvin.reorderable.ReorderableCollectionItemScope, Boolean) -> Unit {
    @Composable
    override operator fun invoke(reorderableItem: sh.calvin.reorderable.ReorderableCollectionItemScope, isDragging: Boolean) {
        // Raises the row to 8 dp while it is dragged and animates back to 0 dp afterwards.
        val dragElevation = androidx.compose.animation.core.animateDpAsState(
            targetValue = if (isDragging) 8.dp else 0.dp,
            label = "queue_drag_elevation",
        ).value
        // The position is found by id, and the play and remove lambdas are keyed on it, so they
        // are rebuilt when the row moves; the value is -1 if the track is no longer in localItems.
        val itemIndex = localItems.indexOfFirst { it.id == track.id }
        QueueRow(
            track = track,
            isCurrent = track.id == queueState.currentId,
            onPlay = remember(itemIndex, onPlayQueueIndex) { { onPlayQueueIndex(itemIndex) } },
            onRemove = remember(itemIndex, onRemoveQueueItem) { { onRemoveQueueItem(itemIndex) } },
            elevation = dragElevation,
            modifier = with(reorderableItem) {
                Modifier.draggableHandle(
                    onDragStopped = {
                    // Commit the move from the dragged track's original position to where it was dropped
                    val fromIndex = manualItems.indexOfFirst { it.id == draggedTrackId.value }
                    val toIndex = localItems.indexOfFirst { it.id == draggedTrackId.value }
                    if (fromIndex >= 0 && toIndex >= 0 && fromIndex != toIndex) {
                        onMoveQueueItem(fromIndex, toIndex)
                    }
                    draggedTrackId.value = null
                    },
                )
            },
        )
    }
}
