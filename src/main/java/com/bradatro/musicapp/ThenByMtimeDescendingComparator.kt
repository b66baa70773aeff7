/*
 * Breaks ties left by the previous comparator by mtime, largest first; for example, mtime 9 sorts
 * before mtime 5.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class ThenByMtimeDescendingComparator(
    private val previous: Comparator<MusicTrack>,
) : Comparator<MusicTrack> {

    override fun compare(first: MusicTrack, second: MusicTrack): Int = previous.compare(first, second).takeIf { it != 0 }
        ?: compareValues(second.mtime, first.mtime)
}
