/*
 * Builds a new PlayerView from a Context with the same settings that ConfigurePlayerView applies
 * to an existing view, binding the media controller last, after the display options are set.
 */
package com.bradatro.musicapp

import android.content.Context
import androidx.media3.session.MediaController
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

internal class CreatePlayerView(
    private val mediaController: MediaController
) : (Context) -> PlayerView {
    override fun invoke(context: Context): PlayerView = PlayerView(context).apply {
        useController = true
        controllerAutoShow = true
        keepScreenOn = true
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
        player = mediaController
    }
}
