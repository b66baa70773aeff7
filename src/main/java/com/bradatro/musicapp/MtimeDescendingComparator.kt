package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

/** Orders tracks by mtime, newest first. */
private class MtimeDescendingComparator : Comparator<MusicTrack> {
    /**
     * Swapped arguments give newest first; equal mtimes return zero.
     */
    override fun compare(a: MusicTrack, b: MusicTrack): Int = compareValues(b.mtime, a.mtime)
}
