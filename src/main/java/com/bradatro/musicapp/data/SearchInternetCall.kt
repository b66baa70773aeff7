/*
 * Holds a query, page limit, offset and playlists flag, and when invoked passes them to
 * searchInternet, returning one MusicInternetSearchPage. Paging comes from limit and offset.
 */
package com.bradatro.musicapp.data

private class SearchInternetCall(
    private val query: String,
    private val limit: Int,
    private val offset: Int,
    private val playlists: Boolean,
) : suspend (MusicApi, String) -> MusicInternetSearchPage {
    override suspend fun invoke(api: MusicApi, baseUrl: String): MusicInternetSearchPage = api.searchInternet(
        query = query,
        limit = limit,
        offset = offset,
        playlists = playlists,
    )
}
