/*
 * Immutable snapshot of player state for the UI, whose defaults describe a disconnected, idle
 * player with nothing loaded; repeatMode and playbackState hold Media3 Player constants.
 */
package com.bradatro.musicapp.player

import androidx.media3.common.Player

data class PlayerUiState(
    val connected: Boolean = false,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val mediaId: String? = null,
    val title: String = "",
    val subtitle: String = "",
    val hasNext: Boolean = false,
    val hasPrevious: Boolean = false,
    val shuffleEnabled: Boolean = false,
    val repeatMode: Int = Player.REPEAT_MODE_OFF,
    val playbackState: Int = Player.STATE_IDLE,
)
