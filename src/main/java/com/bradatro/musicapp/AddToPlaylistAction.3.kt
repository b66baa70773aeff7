package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

/**
 * Binds this track to onAddToPlaylist as a no-argument callback.
 */
private class AddToPlaylistAction(
    private val onAddToPlaylist: (MusicTrack) -> Unit,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() {
        onAddToPlaylist(track)
    }
}
