/*
 * A playlist entry whose trackId joins scope and path, e.g. "music" and "a.mp3" give
 * "music:a.mp3".
 */
package com.bradatro.musicapp.data

data class PlaylistItem(
    val playlistId: Int,
    val itemId: String = "",
    val scope: String,
    val path: String,
    val position: Int = 0,
    val track: MusicTrack? = null
) {
    val trackId: String get() = "$scope:$path"
}
