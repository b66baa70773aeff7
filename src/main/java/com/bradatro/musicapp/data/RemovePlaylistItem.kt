/*
 * Removes the item from the playlist via the API, returning its Boolean.
 */
package com.bradatro.musicapp.data

suspend fun removePlaylistItem(api: MusicApi, baseUrl: String, playlistId: Int, itemId: String): Boolean {
    return api.removePlaylistItem(playlistId, itemId)
}
