/*
 * Zero-argument callback binding one fixed track, so each invoke passes that same track to
 * onToggleFavorite.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class ToggleFavoriteAction(
    private val onToggleFavorite: (MusicTrack) -> Unit,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() {
        onToggleFavorite(track)
    }
}
