/*
 * Applies the wrapped comparator first and breaks its ties by lowercase name. For example, two
 * favourites named "beta" and "Alpha" sort as Alpha, then beta.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicPlaylist

import java.util.Comparator

import kotlin.comparisons.compareValues

class InternetMixNameOrder(private val comparator: Comparator<MusicPlaylist>) :
    Comparator<MusicPlaylist> {
    override fun compare(o1: MusicPlaylist, o2: MusicPlaylist): Int =
        comparator.compare(o1, o2).takeIf { it != 0 }
            ?: compareValues(o1.name.lowercase(), o2.name.lowercase())
}
