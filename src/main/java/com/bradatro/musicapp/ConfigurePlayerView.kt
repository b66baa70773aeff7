/*
 * Applies playback settings to an existing PlayerView: it binds the media controller, keeps the
 * screen on, enables controls that show themselves, fits the video inside the view and shows
 * buffering only while playing.
 */
package com.bradatro.musicapp

import androidx.media3.session.MediaController
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

internal class ConfigurePlayerView(
    private val mediaController: MediaController
) : (PlayerView) -> Unit {
    override fun invoke(view: PlayerView) {
        view.player = mediaController
        view.keepScreenOn = true
        view.useController = true
        view.controllerAutoShow = true
        view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        view.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
    }
}
