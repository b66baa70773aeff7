/*
 * Turns a list index into a key by passing only the playlist at that index to the key function.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicPlaylist

internal class PlaylistKeyLookup(
    private val key: (MusicPlaylist) -> Any,
    private val items: List<MusicPlaylist>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val playlist = items[index]
        return key(playlist)
    }
}
