/*
 * Turns a list index into a key by passing that index and the track stored there to the key
 * function.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class IndexedItemKeyLookup2(
    private val key: (Int, MusicTrack) -> Any,
    private val items: List<MusicTrack>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An index outside the list throws here before the key function runs.
        val track = items[index]
        return key(index, track)
    }
}
