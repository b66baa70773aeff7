/*
 * Wraps one page of public playlists, chosen by the limit and offset fixed at construction, as a
 * suspend API call; base URL unused.
 */
package com.bradatro.musicapp.data

private class FetchPublicPlaylistsCall(
    private val limit: Int,
    private val offset: Int
) : suspend (MusicApi, String) -> PublicPlaylistsResponse {
    override suspend fun invoke(api: MusicApi, baseUrl: String): PublicPlaylistsResponse =
        api.fetchPublicPlaylists(limit = limit, offset = offset)
}
