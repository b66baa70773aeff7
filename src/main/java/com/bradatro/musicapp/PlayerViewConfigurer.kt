/*
 * Configures an existing PlayerView the way ConfigurePlayerView does, except that showControls
 * decides whether the controller is used and shown automatically.
 */
package com.bradatro.musicapp

import androidx.media3.session.MediaController
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

private class PlayerViewConfigurer(
    private val mediaController: MediaController,
    private val showControls: Boolean
) : (PlayerView) -> Unit {
    override fun invoke(view: PlayerView) {
        view.player = mediaController
        view.keepScreenOn = true
        // If showControls is false, the controller is neither used nor auto-shown; if it is true,
        // the result matches ConfigurePlayerView.
        view.useController = showControls
        view.controllerAutoShow = showControls
        view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        view.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
    }
}
