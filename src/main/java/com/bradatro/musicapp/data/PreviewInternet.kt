/*
 * Fetches a preview candidate for the URL and rewrites its webpage and audio URLs through
 * absolutizeUrl against baseUrl, keeping other fields.
 */
package com.bradatro.musicapp.data

suspend fun previewInternet(api: MusicApi, baseUrl: String, url: String, repository: MusicRepository): MusicInternetPreviewCandidate {
    val candidate = api.previewInternet(url)
    return candidate.copy(
        webpageUrl = repository.absolutizeUrl(candidate.webpageUrl, baseUrl),
        audioUrl = repository.absolutizeUrl(candidate.audioUrl, baseUrl)
    )
}
