package com.bradatro.musicapp.data

import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun fetchUpdateInfo(): UpdateInfo = withContext(Dispatchers.IO) {
    val manifestUrl = "https://updates.example/static/apk/mso_music_update.json".trim()
    if (manifestUrl.isBlank()) throw IllegalStateException("update_manifest_url_missing")
    // A millisecond timestamp in query parameter t makes each request URL distinct, so caches
    // cannot serve an old manifest.
    val requestUrl = manifestUrl.addUpdateCacheBust("t", System.currentTimeMillis().toString())
    val request = Request.Builder()
        .url(requestUrl)
        .get()
        .build()
    // use closes the response even when a throw follows.
    SessionStore.client.newCall(request).execute().use { response ->
        val raw = response.body?.string().orEmpty()
        // The body is read before the status check.
        if (!response.isSuccessful) throw ApiException(response.code, "update_check_failed")
        parseUpdateInfoJson(raw, requestUrl)
    }
}
