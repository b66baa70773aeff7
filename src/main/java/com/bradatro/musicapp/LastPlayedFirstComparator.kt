package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

// Puts the last played track before all others.
internal class LastPlayedFirstComparator(
    private val lastPlayedTrackId: String?,
) : Comparator<MusicTrack> {

    /**
     * The arguments are swapped so true sorts before false; all other tracks tie.
     */
    override fun compare(first: MusicTrack, second: MusicTrack): Int = compareValues(
        second.id == lastPlayedTrackId,
        first.id == lastPlayedTrackId,
    )
}
