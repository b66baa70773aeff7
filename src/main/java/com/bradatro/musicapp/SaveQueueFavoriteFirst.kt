/*
 * The arguments are passed reversed because `false` compares below `true`, which would otherwise
 * put favorites last.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicPlaylist

import java.util.Comparator

class SaveQueueFavoriteFirst : Comparator<MusicPlaylist> {
    // Favorites sort first.
    override fun compare(a: MusicPlaylist, b: MusicPlaylist): Int = compareValues(b.isFavorite, a.isFavorite)
}
