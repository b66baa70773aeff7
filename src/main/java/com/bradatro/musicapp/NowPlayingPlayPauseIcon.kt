/*
 * Draws the play/pause toggle icon for the now-playing view from the player state: a pause glyph
 * while playing, otherwise a play glyph, at 32 dp and tinted onPrimary.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PauseCircle
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.player.PlayerUiState

@Composable
internal fun NowPlayingPlayPauseIcon(
    playerState: PlayerUiState,
) {
    // The glyph and its spoken description both come from the same isPlaying flag, so they switch
    // together.
    Icon(
        if (playerState.isPlaying) Icons.Outlined.PauseCircle else Icons.Outlined.PlayCircle,
        if (playerState.isPlaying) "Pausar" else "Reproducir",
        modifier = Modifier.size(32.dp),
        tint = MaterialTheme.colorScheme.onPrimary,
    )
}
