package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

/**
 * Binds this track to onPlayTrack as a no-argument callback.
 */
private class PlayTrackAction(
    private val onPlayTrack: (MusicTrack) -> Unit,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() {
        onPlayTrack(track)
    }
}
