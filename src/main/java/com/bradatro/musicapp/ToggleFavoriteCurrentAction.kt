/*
 * Toggles favourite on the track captured at construction; with no track, the callback is never
 * called.
 */
package com.bradatro.musicapp

class ToggleFavoriteCurrentAction(
    private val currentTrack: com.bradatro.musicapp.data.MusicTrack?,
    private val onToggleFavorite: (com.bradatro.musicapp.data.MusicTrack) -> Unit
) : () -> Unit {
    override fun invoke() {
        currentTrack?.let(onToggleFavorite)
    }
}
