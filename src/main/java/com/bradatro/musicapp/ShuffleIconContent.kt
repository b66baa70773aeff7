/*
 * Draws the shuffle icon. Its description and tint both follow playerState.shuffleEnabled: enabled
 * uses the theme's primary color and an "on" description, while disabled uses onSurface and an
 * "off" description.
 */
package com.bradatro.musicapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.player.PlayerUiState

private class ShuffleIconContent(
    private val playerState: PlayerUiState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = Icons.Outlined.Shuffle,
            contentDescription = if (playerState.shuffleEnabled) "Aleatorio activado" else "Aleatorio desactivado",
            tint = if (playerState.shuffleEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
        )
    }
}
