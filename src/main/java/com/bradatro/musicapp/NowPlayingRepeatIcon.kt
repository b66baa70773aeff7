/*
 * Picks the repeat button's glyph, spoken description and tint from playerState.repeatMode, each
 * chosen separately by its own test.
 */
package com.bradatro.musicapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material.icons.outlined.RepeatOne
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.bradatro.musicapp.player.PlayerUiState

// repeatMode: 0 = off, 1 = repeat one, 2 = repeat queue
@Composable
internal fun NowPlayingRepeatIcon(
    playerState: PlayerUiState,
) {
    // Only mode 1 gets the RepeatOne glyph; modes 0 and 2, and any other value, all share the
    // plain Repeat glyph.
    val icon = if (playerState.repeatMode == 1) {
        Icons.Outlined.RepeatOne
    } else {
        Icons.Outlined.Repeat
    }
    // Any value other than 1 or 2, not just 0, falls through to the off description.
    val description = when (playerState.repeatMode) {
        1 -> "Repetir una"
        2 -> "Repetir cola"
        else -> "Repetir desactivado"
    }
    // Only exactly 0 uses onSurface; any nonzero mode gets the primary tint.
    val tint = if (playerState.repeatMode == 0) {
        MaterialTheme.colorScheme.onSurface
    } else {
        MaterialTheme.colorScheme.primary
    }
    Icon(icon, description, tint = tint)
}
