/*
 * Holds a URL and a result limit, and when invoked with a MusicApi passes both to resolveInternet,
 * returning its resolution unchanged.
 */
package com.bradatro.musicapp.data

private class ResolveInternetCall(
    private val url: String,
    private val limit: Int,
) : suspend (MusicApi, String) -> MusicInternetResolution {
    override suspend fun invoke(api: MusicApi, baseUrl: String): MusicInternetResolution = api.resolveInternet(
        url = url,
        limit = limit,
    )
}
