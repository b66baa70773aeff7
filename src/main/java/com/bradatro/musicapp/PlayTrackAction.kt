/*
 * Zero-argument callback that binds one track, so every invoke passes that same track to
 * onPlayTrack.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class PlayTrackAction(
    private val onPlayTrack: (MusicTrack) -> Unit,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() {
        onPlayTrack(track)
    }
}
