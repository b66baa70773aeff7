/*
 * Forwards a playlist id, scope and relative path to the API's playlist-item toggle and returns
 * its Boolean.
 */
package com.bradatro.musicapp.data

internal suspend fun togglePlaylistItemCall(api: MusicApi, baseUrl: String, playlistId: Int, scope: String, relativePath: String): Boolean =
    api.togglePlaylistItem(playlistId, scope, relativePath)
