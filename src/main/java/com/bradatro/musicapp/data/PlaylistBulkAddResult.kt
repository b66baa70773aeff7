/*
 * Reports a bulk add with the playlist and its added and skipped counts; totalCount defaults to
 * their sum.
 */
package com.bradatro.musicapp.data

data class PlaylistBulkAddResult(
    val playlist: MusicPlaylist,
    val addedCount: Int,
    val skippedCount: Int = 0,
    val totalCount: Int = addedCount + skippedCount
) {
    val playlistId: Int get() = playlist.id
}
