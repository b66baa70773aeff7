/*
 * Shuffle button icon with a fixed glyph. Only its tint follows the player's shuffle flag, using
 * primary when shuffle is enabled and onSurface when it is off, the same colours the repeat icon
 * uses.
 */
package com.bradatro.musicapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.player.PlayerUiState

internal class HeroCardShuffleIcon(
    private val playerState: PlayerUiState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = Icons.Outlined.Shuffle,
            contentDescription = "Aleatorio",
            tint = if (playerState.shuffleEnabled) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurface
            },
        )
    }
}
