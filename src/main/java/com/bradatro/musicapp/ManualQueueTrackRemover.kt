/*
 * Returns a new list without any entry equal to the track's id, keeping the others in order.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class ManualQueueTrackRemover(
    private val track: MusicTrack
) : (List<String>) -> List<String> {
    override fun invoke(ids: List<String>): List<String> = ids.filterNot { it == track.id }
}
