/*
 * Wraps the playlists fetch as a suspend call; base URL unused.
 */
package com.bradatro.musicapp.data

private class FetchPlaylistsCall : suspend (MusicApi, String) -> PlaylistsResponse {
    override suspend fun invoke(api: MusicApi, baseUrl: String): PlaylistsResponse = api.fetchPlaylists()
}
