/*
 * Returns the API's internet search candidate for the URL unchanged.
 */
package com.bradatro.musicapp.data

suspend fun previewInternetMusic(api: MusicApi, baseUrl: String, url: String): InternetSearchCandidate {
    return api.previewInternetMusic(url)
}
