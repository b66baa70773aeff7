/*
 * Hands a whole list of tracks to the view model for playback, unchanged.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class PlayTracksAction(
    private val viewModel: AppViewModel
) : (List<MusicTrack>) -> Unit {
    override fun invoke(tracks: List<MusicTrack>) {
        viewModel.playTracks(tracks)
    }
}
