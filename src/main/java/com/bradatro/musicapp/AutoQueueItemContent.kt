/*
 * Renders one auto-queue entry of a lazy list by taking the track at the given index and passing
 * it to a suggestion row, with promote and remove callbacks bound to that track.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.data.MusicTrack

internal class AutoQueueItemContent(private val autoItems: List<MusicTrack>, private val onPromoteAutoQueueItem: (MusicTrack) -> Unit, private val onRemoveAutoQueueItem: (MusicTrack) -> Unit) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must lie within autoItems; an index past its end throws.
        val track = autoItems[index]
        QueueSuggestionRow(track=track, onPromote=PromoteAutoItemAction(onPromoteAutoQueueItem, track), onRemove=RemoveAutoItemAction(onRemoveAutoQueueItem, track))
    }
}
