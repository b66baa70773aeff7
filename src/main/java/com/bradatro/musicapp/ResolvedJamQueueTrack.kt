/*
 * Pairs a queue item id with its MusicTrack in one immutable value.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

data class ResolvedJamQueueTrack(
    val itemId: String,
    val track: MusicTrack
)
