/*
 * Holds a query and result limit, and when invoked passes both to searchInternetMusic, returning
 * its list of InternetSearchCandidate values unchanged.
 */
package com.bradatro.musicapp.data

private class SearchInternetMusicCall(
    private val query: String,
    private val limit: Int,
) : suspend (MusicApi, String) -> List<InternetSearchCandidate> {
    override suspend fun invoke(api: MusicApi, baseUrl: String): List<InternetSearchCandidate> = api.searchInternetMusic(
        query = query,
        limit = limit,
    )
}
