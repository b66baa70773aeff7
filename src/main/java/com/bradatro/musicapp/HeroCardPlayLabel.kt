/*
 * Button label slot that reads the captured player state on each composition, showing "Pausar"
 * while playing and "Reproducir" otherwise.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.player.PlayerUiState

internal class HeroCardPlayLabel(
    private val playerState: PlayerUiState,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (playerState.isPlaying) "Pausar" else "Reproducir")
    }
}
