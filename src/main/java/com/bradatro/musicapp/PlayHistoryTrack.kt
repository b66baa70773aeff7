/*
 * Callback that takes a MusicTrack and passes it unchanged to playHistoryTrack on the view model.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class PlayHistoryTrack(private val receiver: AppViewModel) : (MusicTrack) -> Unit {
    override fun invoke(p1: MusicTrack) {
        receiver.playHistoryTrack(p1)
    }
}
