/*
 * Orders tracks by normalized folder path compared without case; each comparison normalizes and
 * lowercases both paths again.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class TrackFolderComparator : Comparator<MusicTrack> {

    override fun compare(first: MusicTrack, second: MusicTrack): Int = compareValues(
        first.folder.normalizeFolderPath().lowercase(),
        second.folder.normalizeFolderPath().lowercase(),
    )
}
