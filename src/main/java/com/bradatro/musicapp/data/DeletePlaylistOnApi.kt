/*
 * Private suspend wrapper that deletes a playlist by id, returning the Boolean from
 * deletePlaylist.
 */
package com.bradatro.musicapp.data

private suspend fun MusicApi.deletePlaylistOnApi(playlistId: Int): Boolean {
    return deletePlaylist(playlistId)
}
