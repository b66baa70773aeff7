/*
 * Binds one track to the history removal callback, giving a no-argument action that removes that
 * track.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class QueueHistoryRemoveAction(
    private val onRemoveQueueHistoryTrack: (MusicTrack) -> Unit,
    private val track: MusicTrack
) : () -> Unit {
    override fun invoke() = onRemoveQueueHistoryTrack(track)
}
