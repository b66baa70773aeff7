/*
 * Turns a list index into a key by passing only the public playlist at that index to the key
 * function.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.PublicMusicPlaylist

internal class PublicPlaylistKeyLookup(
    private val key: (PublicMusicPlaylist) -> Any,
    private val items: List<PublicMusicPlaylist>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val playlist = items[index]
        return key(playlist)
    }
}
