/*
 * Captures the options for an internet music download, including the scope, optional path and
 * filename, and the classification flag. On invoke it forwards them by name to
 * MusicApi.downloadInternetMusic and returns the resulting MusicImportResult.
 */
package com.bradatro.musicapp.data

private class DownloadInternetMusicCall(
    private val url: String,
    private val scope: String,
    private val path: String?,
    private val filename: String?,
    private val classifyMusic: Boolean,
    private val source: String?,
    private val downloadMode: String,
    private val thumbnailUrl: String?,
    private val videoId: String?
) {
    suspend operator fun invoke(
        api: MusicApi,
        baseUrl: String
    ): MusicImportResult = api.downloadInternetMusic(
        url = url,
        scope = scope,
        path = path,
        filename = filename,
        classifyMusic = classifyMusic,
        source = source,
        downloadMode = downloadMode,
        thumbnailUrl = thumbnailUrl,
        videoId = videoId
    )
}
