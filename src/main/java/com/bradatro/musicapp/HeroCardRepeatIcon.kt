/*
 * Repeat button icon whose glyph and tint both come from the repeat mode of the player state
 * captured at construction.
 */
package com.bradatro.musicapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material.icons.outlined.RepeatOne
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.player.PlayerUiState

private class HeroCardRepeatIcon(
    private val playerState: PlayerUiState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Repeat mode: 0 = off, 1 = repeat one
        Icon(
            imageVector = if (playerState.repeatMode == 1) Icons.Outlined.RepeatOne else Icons.Outlined.Repeat,
            contentDescription = "Repetir",
            tint = if (playerState.repeatMode != 0) {
                // Any non-zero mode is highlighted: mode 1 shows RepeatOne in primary, while a
                // mode such as 2 keeps the plain Repeat glyph but is still tinted primary.
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurface
            },
        )
    }
}
