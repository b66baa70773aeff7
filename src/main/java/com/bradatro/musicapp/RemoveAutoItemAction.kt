/*
 * Zero-argument callback that binds one track to the remove handler and forwards it on each call.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class RemoveAutoItemAction(private val onRemoveAutoQueueItem: (MusicTrack) -> Unit, private val track: MusicTrack) : () -> Unit {
    override fun invoke() = onRemoveAutoQueueItem(track)
}
