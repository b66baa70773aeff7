/*
 * Orders favourite playlists ahead of others. The operands are swapped so that true outranks
 * false.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicPlaylist

import java.util.Comparator

import kotlin.comparisons.compareValues

class PlaylistFavoriteFirst : Comparator<MusicPlaylist> {
    override fun compare(o1: MusicPlaylist, o2: MusicPlaylist): Int =
        compareValues(o2.isFavorite, o1.isFavorite)
}
