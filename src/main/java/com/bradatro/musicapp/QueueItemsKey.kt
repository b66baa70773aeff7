/*
 * Turns a per-track key function into an index-based key by reading the track at that index from
 * items.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

class QueueItemsKey(
    private val key: (MusicTrack) -> Any,
    private val items: List<MusicTrack>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
