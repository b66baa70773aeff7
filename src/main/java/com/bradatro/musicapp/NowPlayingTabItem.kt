/*
 * Adapts the now-playing screen into a lazy list item. It forwards the track, the player state,
 * the nullable media controller, the video mode flag and every control callback unchanged to
 * NowPlayingContent. The LazyItemScope argument is ignored. Three callbacks are renamed on the
 * way: onTogglePlay becomes onPlayPause, onPrev becomes onPrevious, and onRepeat becomes onLoop.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.media3.session.MediaController
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.player.PlayerUiState

internal class NowPlayingTabItem(
    private val currentTrack: MusicTrack,
    private val playerState: PlayerUiState,
    private val mediaController: MediaController?,
    private val videoMode: Boolean,
    private val onToggleVideoMode: (Boolean) -> Unit,
    private val onTogglePlay: () -> Unit,
    private val onPrev: () -> Unit,
    private val onNext: () -> Unit,
    private val onSeek: (Long) -> Unit,
    private val onShuffle: () -> Unit,
    private val onRepeat: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        NowPlayingContent(
            currentTrack = currentTrack,
            playerState = playerState,
            mediaController = mediaController,
            videoMode = videoMode,
            onToggleVideoMode = onToggleVideoMode,
            onPlayPause = onTogglePlay,
            onPrevious = onPrev,
            onNext = onNext,
            onSeek = onSeek,
            onShuffle = onShuffle,
            onLoop = onRepeat,
        )
    }
}
