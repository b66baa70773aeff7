/*
 * Defers to the previous comparator, and on a tie compares lowercased display titles, so "Zed"
 * follows "apple" and "Apple" ties with "apple".
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class ThenByTitleTwoComparator(
    private val previous: Comparator<MusicTrack>,
) : Comparator<MusicTrack> {

    override fun compare(first: MusicTrack, second: MusicTrack): Int = previous.compare(first, second).takeIf { it != 0 }
        ?: compareValues(
            first.displayTitle.lowercase(),
            second.displayTitle.lowercase(),
        )
}
