/*
 * Zero-argument callback binding one fixed track, so each invoke passes that same track to
 * onQueueTrack.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class QueueTrackAction(
    private val onQueueTrack: (MusicTrack) -> Unit,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() {
        onQueueTrack(track)
    }
}
