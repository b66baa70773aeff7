/*
 * Turns a list index into a content type by passing only the playlist at that index to the
 * content-type function.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicPlaylist

internal class PlaylistContentTypeLookup(
    private val contentType: (MusicPlaylist) -> Any?,
    private val items: List<MusicPlaylist>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val playlist = items[index]
        return contentType(playlist)
    }
}
