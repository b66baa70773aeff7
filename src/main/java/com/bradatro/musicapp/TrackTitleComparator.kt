/*
 * Orders tracks alphabetically by display title, lowercasing both titles so letter case does not
 * affect the order.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class TrackTitleComparator : Comparator<MusicTrack> {

    override fun compare(first: MusicTrack, second: MusicTrack): Int = compareValues(
        first.displayTitle.lowercase(),
        second.displayTitle.lowercase(),
    )
}
