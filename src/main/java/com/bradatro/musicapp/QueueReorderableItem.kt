/*
 * Renders one draggable row of the reorderable queue. The track is read from items by index and
 * wrapped in the library's ReorderableItem, keyed by track id so drag tracking follows the track
 * rather than its position. The row content gets the shared local list, queue state, manual picks,
 * callbacks and the mutable dragged-track id, so it can play, remove and move entries and mark
 * which one is being dragged.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.bradatro.musicapp.data.MusicTrack

import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

class QueueReorderableItem(
    private val items: List<MusicTrack>,
    private val reorderState: ReorderableLazyListState,
    private val localItems: SnapshotStateList<MusicTrack>,
    private val queueState: QueueUiState,
    private val onPlayQueueIndex: (Int) -> Unit,
    private val onRemoveQueueItem: (MusicTrack) -> Unit,
    private val manualItems: List<MusicTrack>,
    private val onMoveQueueItem: (Int, Int) -> Unit,
    private val draggedTrackIdState: MutableState<String?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws before any row is drawn.
        val track = items[index]
        scope.ReorderableItem(
            state = reorderState,
            key = track.id
        ) {
            QueueRowContent(
                localItems = localItems,
                track = track,
                queueState = queueState,
                onPlayQueueIndex = onPlayQueueIndex,
                onRemoveQueueItem = onRemoveQueueItem,
                manualItems = manualItems,
                onMoveQueueItem = onMoveQueueItem,
                draggedTrackIdState = draggedTrackIdState
            )
        }
    }
}
