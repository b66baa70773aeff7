/*
 * Queued media IDs plus the current index, which defaults to -1 alongside an empty list.
 */
package com.bradatro.musicapp.player

data class QueueState(
    val mediaIds: List<String> = emptyList(),
    val currentIndex: Int = -1,
)
