package com.bradatro.musicapp

import com.bradatro.musicapp.data.PublicMusicPlaylist

internal class ItemContentTypeLookup2(
    private val contentType: (PublicMusicPlaylist) -> Any?,
    private val items: List<PublicMusicPlaylist>,
) : (Int) -> Any? {
    /**
     * Same lookup as ItemContentTypeLookup1, but over public playlists.
     */
    override fun invoke(index: Int): Any? {
        val playlist = items[index]
        return contentType(playlist)
    }
}
