/*
 * Gives every index a null content type; an index outside the list still throws when the track is
 * read.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class IndexedNullContentType(
    private val items: List<MusicTrack>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val track = items[index]
        return null
    }
}
