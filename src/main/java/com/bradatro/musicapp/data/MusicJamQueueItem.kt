/*
 * Describes one queue entry with its track location, display text, and who added and played it.
 */
package com.bradatro.musicapp.data

data class MusicJamQueueItem(
    val id: String,
    val scope: String,
    val path: String,
    val addedByUserId: Int = 0,
    val addedByUsername: String = "",
    val position: Int = 0,
    val title: String = "",
    val artist: String = "",
    val name: String = "",
    val addedAtMs: Long = 0L,
    val playedByUserId: Int = 0,
    val playedAtMs: Long = 0L,
    val track: MusicTrack? = null
) {
    /**
     * Always joins scope and path with a colon, even when either part is blank, unlike the
     * fallback in MusicJamPlayback.
     */
    val trackId: String
        get() = "$scope:$path"
}
