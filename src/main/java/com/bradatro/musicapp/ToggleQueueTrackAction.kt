/*
 * Passes one track to the view model's queue toggle without any checks.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class ToggleQueueTrackAction(
    private val viewModel: AppViewModel
) : (MusicTrack) -> Unit {
    override fun invoke(track: MusicTrack) {
        viewModel.toggleQueueTrack(track)
    }
}
