/*
 * Turns a per-playlist content-type function into an index lookup over a fixed list.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.PublicMusicPlaylist

internal class PublicPlaylistContentTypeLookup(
    private val contentType: (PublicMusicPlaylist) -> Any?,
    private val items: List<PublicMusicPlaylist>,
) : (Int) -> Any? {
    /**
     * Same lookup as PlaylistContentTypeLookup, but over public playlists.
     */
    override fun invoke(index: Int): Any? {
        // An index outside 0 until items.size throws IndexOutOfBoundsException.
        val playlist = items[index]
        return contentType(playlist)
    }
}
