/*
 * Binds one track to the history play callback, giving a no-argument action that plays that track.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class QueueHistoryPlayAction(
    private val onPlayHistoryTrack: (MusicTrack) -> Unit,
    private val track: MusicTrack
) : () -> Unit {
    override fun invoke() = onPlayHistoryTrack(track)
}
