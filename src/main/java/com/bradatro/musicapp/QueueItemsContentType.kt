/*
 * Turns a per-track content type function into an index-based one by reading the track at that
 * index.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

class QueueItemsContentType(
    private val contentType: (MusicTrack) -> Any?,
    private val items: List<MusicTrack>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
