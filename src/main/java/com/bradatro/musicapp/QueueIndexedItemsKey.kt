/*
 * Adapts a key function taking index and track into an index-only key by reading the track from
 * items.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

class QueueIndexedItemsKey(
    private val key: (Int, MusicTrack) -> Any,
    private val items: List<MusicTrack>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
