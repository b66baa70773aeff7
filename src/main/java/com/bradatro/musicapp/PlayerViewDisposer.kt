/*
 * When disposed, detaches playback from the held PlayerView by setting its player to null, which
 * leaves the view itself in place.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.ui.PlayerView

internal class PlayerViewDisposer(
    private val embeddedPlayerView: PlayerView
) : DisposableEffectResult {
    override fun dispose() {
        embeddedPlayerView.player = null
    }
}
