/*
 * Private suspend wrapper that forwards scope, region and limit to autoDownloadForYou, returning
 * its count.
 */
package com.bradatro.musicapp.data

private suspend fun MusicApi.autoDownloadForYouOnApi(scope: String, region: String?, limit: Int): Int {
    return autoDownloadForYou(scope, region, limit)
}
