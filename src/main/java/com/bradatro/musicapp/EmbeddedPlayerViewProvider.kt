/*
 * Returns the same held PlayerView for every call and ignores the Context, so no new view is ever
 * built.
 */
package com.bradatro.musicapp

import android.content.Context
import androidx.media3.ui.PlayerView

private class EmbeddedPlayerViewProvider(
    private val embeddedPlayerView: PlayerView
) : (Context) -> PlayerView {
    override fun invoke(context: Context): PlayerView = embeddedPlayerView
}
