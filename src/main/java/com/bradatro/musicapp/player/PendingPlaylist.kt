/*
 * Holds a list of tracks plus the start index, start position and start flags for playing it.
 */
package com.bradatro.musicapp.player

import com.bradatro.musicapp.data.MusicTrack

internal data class PendingPlaylist(
    val tracks: List<MusicTrack>,
    val startIndex: Int,
    val startPositionMs: Long,
    val preferVideo: Boolean,
    val playWhenReady: Boolean
)
