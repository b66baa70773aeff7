/*
 * Turns a per-track key function into an index lookup over items; an index outside the list
 * throws.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

class LibraryGridKeyProvider(
    private val key: (MusicTrack) -> Any,
    private val items: List<MusicTrack>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
