/*
 * Holds the scope, region, size and discovery limit for a MusicAiHome request and, when invoked,
 * forwards them by name to MusicApi.fetchMusicAiHome.
 */
package com.bradatro.musicapp.data

private class FetchMusicAiHomeCall(
    private val scope: String,
    private val region: String,
    private val size: Int,
    private val discoveryLimit: Int
) {
    suspend operator fun invoke(
        api: MusicApi,
        baseUrl: String
    ): MusicAiHome = api.fetchMusicAiHome(
        scope = scope,
        region = region,
        size = size,
        discoveryLimit = discoveryLimit
    )
}
