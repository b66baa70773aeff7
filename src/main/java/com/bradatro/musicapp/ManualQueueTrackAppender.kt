/*
 * Returns a new list with the track's id appended at the end, even if it is already present.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class ManualQueueTrackAppender(
    private val track: MusicTrack
) : (List<String>) -> List<String> {
    override fun invoke(ids: List<String>): List<String> = ids + track.id
}
