/*
 * Zero-argument callback that, when invoked, passes its stored track list unchanged to onPlay.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

@Suppress("FunctionName")
private class PlayTracksClick(
    private val onPlay: (List<MusicTrack>) -> Unit,
    private val ownTracks: List<MusicTrack>
) : () -> Unit {
    override fun invoke() = onPlay(ownTracks)
}
