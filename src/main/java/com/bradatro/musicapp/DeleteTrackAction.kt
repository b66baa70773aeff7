/*
 * Binds one track to a delete callback, so a no-argument click handler can forward that track.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class DeleteTrackAction(
    private val onDeleteTrack: (MusicTrack) -> Unit,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() {
        onDeleteTrack(track)
    }
}
