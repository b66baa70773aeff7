/*
 * Uses the previous comparator first; only when that returns zero does it order by lowercased
 * display title, so "b" and "B" tie while "a" precedes "B".
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class ThenByTitleOneComparator(
    private val previous: Comparator<MusicTrack>,
) : Comparator<MusicTrack> {

    override fun compare(first: MusicTrack, second: MusicTrack): Int = previous.compare(first, second).takeIf { it != 0 }
        ?: compareValues(
            first.displayTitle.lowercase(),
            second.displayTitle.lowercase(),
        )
}
