package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

/**
 * Binds this track to onQueueTrack as a no-argument callback.
 */
private class QueueTrackAction(
    private val onQueueTrack: (MusicTrack) -> Unit,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() {
        onQueueTrack(track)
    }
}
