/*
 * Captures the options of an internet download request and, when invoked with a MusicApi, forwards
 * each of them by name to downloadInternet, returning that call's result.
 */
package com.bradatro.musicapp.data

private class DownloadInternetCall(
    private val url: String,
    private val filename: String?,
    private val downloadMode: String,
    private val thumbnailUrl: String?,
    private val videoId: String?,
    private val allowSimilar: Boolean
) {
    suspend operator fun invoke(
        api: MusicApi,
        baseUrl: String
    ): MusicInternetDownloadResult = api.downloadInternet(
        url = url,
        filename = filename,
        downloadMode = downloadMode,
        thumbnailUrl = thumbnailUrl,
        videoId = videoId,
        allowSimilar = allowSimilar
    )
}
