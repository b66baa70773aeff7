/*
 * Carries one playback action, named by a string, with optional queue item, history item, position
 * and base revision.
 */
package com.bradatro.musicapp.data

data class MusicJamPlaybackCommand(
    val action: String,
    val queueItemId: String = "",
    val historyItemId: String = "",
    val positionMs: Long = 0L,
    val baseRevision: Long = -1L
)
