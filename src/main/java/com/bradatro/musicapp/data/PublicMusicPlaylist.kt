/*
 * A public playlist's metadata, ownership flag and its track list.
 */
package com.bradatro.musicapp.data

data class PublicMusicPlaylist(
    val publicId: String,
    val name: String,
    val creator: String,
    val trackCount: Int,
    val updatedAt: String,
    val owned: Boolean,
    val items: List<MusicTrack>,
)
