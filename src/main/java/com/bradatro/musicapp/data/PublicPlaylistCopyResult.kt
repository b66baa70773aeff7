/*
 * The target playlist, whether it was created, and added and skipped track counts.
 */
package com.bradatro.musicapp.data

data class PublicPlaylistCopyResult(
    val playlist: MusicPlaylist,
    val created: Boolean,
    val addedCount: Int,
    val skippedCount: Int,
)
