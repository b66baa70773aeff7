package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

/**
 * Binds this track to onToggleFavorite as a no-argument callback.
 */
private class ToggleFavoriteAction(
    private val onToggleFavorite: (MusicTrack) -> Unit,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() {
        onToggleFavorite(track)
    }
}
