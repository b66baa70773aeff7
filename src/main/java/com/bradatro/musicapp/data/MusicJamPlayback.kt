/*
 * Holds one playback snapshot and derives which track it refers to.
 */
package com.bradatro.musicapp.data

data class MusicJamPlayback(
    val queueItemId: String = "",
    val trackId: String = "",
    val scope: String = "",
    val path: String = "",
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val updatedAtMs: Long = 0L,
    val revision: Long = -1L,
    val updatedByUserId: Int = 0
) {
    val resolvedTrackId: String
        get() = trackId.ifBlank {
            // When trackId is blank, falls back to "scope:path", or to an empty string if either
            // part is blank; for example, scope "a" with path "b" gives "a:b".
            if (scope.isBlank() || path.isBlank()) "" else "$scope:$path"
        }
}
