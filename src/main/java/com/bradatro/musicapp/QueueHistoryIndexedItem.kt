/*
 * Renders one row of the played-tracks history for a lazy list index. It takes the track at that
 * position and wraps the play and remove callbacks in per-track action objects, so the row can
 * call them with no arguments.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bradatro.musicapp.data.MusicTrack

class QueueHistoryIndexedItem(
    private val items: List<MusicTrack>,
    private val onPlayHistoryTrack: (MusicTrack) -> Unit,
    private val onRemoveQueueHistoryTrack: (MusicTrack) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be inside items, or the list lookup throws.
        val track = items[index]
        QueueHistoryRow(
            track = track,
            onPlayTrack = QueueHistoryPlayAction(
                onPlayHistoryTrack = onPlayHistoryTrack,
                track = track
            ),
            onRemoveTrack = QueueHistoryRemoveAction(
                onRemoveQueueHistoryTrack = onRemoveQueueHistoryTrack,
                track = track
            )
        )
    }
}
