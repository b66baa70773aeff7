/*
 * Immutable playlist summary; only id, name and isFavorite lack defaults, so isPublic starts
 * false.
 */
package com.bradatro.musicapp.data

data class MusicPlaylist(
    val id: Int,
    val name: String,
    val isFavorite: Boolean,
    val publicId: String = "",
    val isPublic: Boolean = false,
    val trackCount: Int = 0,
    val updatedAt: String = "",
)
