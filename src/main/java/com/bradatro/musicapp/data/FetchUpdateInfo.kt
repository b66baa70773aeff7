/*
 * Fetches the update manifest on the IO dispatcher through the shared session client, parses it
 * and throws on a blank URL or a failed response.
 */
package com.bradatro.musicapp.data

import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun MusicApi.fetchUpdateInfo(currentVersionCode: Int): UpdateInfo? = withContext(Dispatchers.IO) {
    val manifestUrl = buildUrl("/static/apk/mso_music_update.json").toString()
    if (manifestUrl.isBlank()) throw IllegalStateException("update_manifest_url_missing")
    // Appends the current time in milliseconds as parameter t, so each check requests a distinct
    // URL.
    val requestUrl = addUpdateCacheBust(manifestUrl, "t", System.currentTimeMillis().toString())
    val request = Request.Builder()
        .url(requestUrl)
        .get()
        .build()
    SessionStore.client.newCall(request).execute().use { response ->
        val raw = response.body?.string().orEmpty()
        // The body is read before the status check; a non-success code throws ApiException
        // carrying that code.
        if (!response.isSuccessful) throw ApiException(response.code, "update_check_failed")
        // Only a newer version counts as an update.
        parseUpdateInfoJson(raw, requestUrl).takeIf { it.versionCode > currentVersionCode }
    }
}
