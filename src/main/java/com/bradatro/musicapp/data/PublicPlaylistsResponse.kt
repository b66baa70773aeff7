/*
 * A list of public playlists with an optional offset for the next request.
 */
package com.bradatro.musicapp.data

data class PublicPlaylistsResponse(
    val playlists: List<PublicMusicPlaylist>,
    val nextOffset: Int?,
)
