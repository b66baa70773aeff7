/*
 * Orders tracks by their value in a position map keyed by track id, smallest first.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

// Tracks without a known position go last.
internal class TrackPositionComparator(
    private val positions: Map<String, Int>,
) : Comparator<MusicTrack> {

    /**
     * A missing id counts as Int.MAX_VALUE, so such tracks tie with each other and with any track
     * stored at that value.
     */
    override fun compare(first: MusicTrack, second: MusicTrack): Int = compareValues(
        positions[first.id] ?: Int.MAX_VALUE,
        positions[second.id] ?: Int.MAX_VALUE,
    )
}
