/*
 * Private suspend wrapper that creates a playlist by name and returns the MusicPlaylist from
 * createPlaylist.
 */
package com.bradatro.musicapp.data

private suspend fun MusicApi.createPlaylistOnApi(name: String): MusicPlaylist {
    return createPlaylist(name)
}
