/*
 * Index-based content type for queue items that reports null for every row, so all rows share one
 * type.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

class QueueIndexedItemsContentType(
    private val items: List<MusicTrack>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The value is discarded; the lookup only makes an out-of-range index throw.
        items[index]
        return null
    }
}
