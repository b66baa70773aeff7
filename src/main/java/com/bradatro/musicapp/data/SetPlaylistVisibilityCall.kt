/*
 * Sends a playlist's public flag to the API and returns the playlist it answers with.
 */
package com.bradatro.musicapp.data

internal suspend fun setPlaylistVisibilityCall(api: MusicApi, baseUrl: String, playlistId: Int, isPublic: Boolean): MusicPlaylist =
    api.setPlaylistVisibility(playlistId, isPublic)
