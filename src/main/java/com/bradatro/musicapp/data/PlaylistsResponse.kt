/*
 * Bundles a favorite playlist id with lists of playlists and playlist items.
 */
package com.bradatro.musicapp.data

data class PlaylistsResponse(
    val favoriteId: Int,
    val playlists: List<MusicPlaylist>,
    val items: List<PlaylistItem>
)
