/*
 * Turns a per-track content-type function into an index lookup over items; an index outside the
 * list throws.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

class LibraryGridContentTypeProvider(
    private val contentType: (MusicTrack) -> Any?,
    private val items: List<MusicTrack>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
