/*
 * Submits a download request for a web URL to the storage service and turns the reply into a
 * result or an exception. The JSON body is built from trimmed inputs and posted with a blocking
 * call on the IO dispatcher. A successful JSON reply is parsed into a MusicInternetDownloadResult,
 * a 409 similar-file conflict becomes MusicDownloadConflictException, and every other failure
 * becomes ApiException.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun MusicApi.downloadInternet(
    url: String,
    filename: String?,
    downloadMode: String,
    thumbnailUrl: String?,
    videoId: String?,
    allowSimilar: Boolean,
): MusicInternetDownloadResult = withContext(Dispatchers.IO) {
    // The trimmed URL is both checked and sent, so a URL of only spaces fails locally with a 400
    // ApiException before any request is made.
    val sourceUrl = url.trim()
    if (sourceUrl.isBlank()) {
        throw ApiException(400, "url_required")
    }
    // Null optional strings are sent as empty strings rather than left out; download_mode is
    // lowercased and falls back to "video" when blank, so " AUDIO " becomes "audio" and "" becomes
    // "video".
    val requestJson = JSONObject()
        .put("url", sourceUrl)
        .put("filename", filename.orEmpty().trim())
        .put("source", "android_search_toggle")
        .put("classify_music", true)
        .put("download_mode", downloadMode.trim().lowercase().ifBlank { "video" })
        .put("thumbnail_url", thumbnailUrl.orEmpty().trim())
        .put("video_id", videoId.orEmpty().trim())
        .put("allow_similar", allowSimilar)
        .toString()
        .toRequestBody("application/json; charset=utf-8".toMediaType())
    val request = Request.Builder()
        .url(buildUrl("/storage/api/music/internet/download"))
        .post(requestJson)
        .header("Accept", "application/json")
        .header("Content-Type", "application/json")
        .build()
    // execute blocks, which is why the whole function runs on Dispatchers.IO; use closes the
    // response on every path, including each throw below.
    client.newCall(request).execute().use { response ->
        val raw = response.body?.string().orEmpty()
        if (response.isSuccessful) {
            // A 2xx body that is not JSON is reported as login_required when it contains "<html",
            // and as invalid_response otherwise.
            val root = try {
                JSONObject(raw)
            } catch (_: Exception) {
                throw ApiException(
                    response.code,
                    if (raw.contains("<html", ignoreCase = true)) "login_required" else "invalid_response",
                )
            }
            // A missing "ok" counts as success unless an "error" key exists: {} passes,
            // {"error":"x"} throws "x", and {"ok":false} with no error throws download_failed.
            if (!root.optBoolean("ok", !root.has("error"))) {
                throw ApiException(response.code, root.optString("error", "download_failed"))
            }
            return@withContext parseMusicInternetDownloadResult(root, response.code)
        }
        // A 409 with "similar_download" carries the names of already existing similar files.
        val root = runCatching { JSONObject(raw) }.getOrNull()
        if (response.code == 409 && root?.optString("error", "") == "similar_download") {
            val matchArray = root.optJSONArray("matches") ?: JSONArray()
            // Names are trimmed and blank entries are dropped, so the exception lists only
            // non-empty names.
            val matches = (0 until matchArray.length())
                .map { index -> matchArray.optString(index, "").trim() }
                .filter { it.isNotBlank() }
            throw MusicDownloadConflictException(matches)
        }
        // Other failures, including a 409 with any other error, use the raw body as the message,
        // or request_failed when the body is empty.
        throw ApiException(response.code, raw.ifBlank { "request_failed" })
    }
}
