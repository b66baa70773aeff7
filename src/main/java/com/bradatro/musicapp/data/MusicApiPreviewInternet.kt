/*
 * Sends a user-supplied URL to the server's internet-preview endpoint as JSON and turns the reply
 * into a MusicInternetPreviewCandidate. The blocking call runs on the IO dispatcher. Every failure
 * path, from blank input through HTTP errors, non-JSON bodies and a missing audio URL, throws
 * ApiException carrying the status code and a short error key rather than returning null.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun MusicApi.previewInternet(url: String): MusicInternetPreviewCandidate = withContext(Dispatchers.IO) {
    val cleanUrl = url.trim()
    // Blank or whitespace-only input fails here, before any request is made, with a 400 code.
    if (cleanUrl.isBlank()) throw ApiException(400, "url_required")

    val payload = JSONObject().put("url", cleanUrl).toString()
    val request = Request.Builder()
        .url(buildUrl("/storage/api/music/internet/preview"))
        .post(payload.toRequestBody("application/json; charset=utf-8".toMediaType()))
        .header("Accept", "application/json")
        .header("Content-Type", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        val body = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            throw ApiException(response.code, body.ifBlank { "request_failed" })
        }

        val json = try {
            JSONObject(body)
        } catch (_: Exception) {
            // An HTML page instead of JSON means the session is not logged in
            if (body.contains("<html", ignoreCase = true)) {
                throw ApiException(response.code, "login_required")
            }
            throw ApiException(response.code, "invalid_response")
        }

        // When "ok" is absent, success is assumed unless an "error" key exists: {"error":"x"}
        // fails with "x", while {} passes.
        if (!json.optBoolean("ok", !json.has("error"))) {
            throw ApiException(response.code, json.optString("error", "preview_failed"))
        }

        val candidateJson = json.optJSONObject("candidate")
            ?: throw ApiException(response.code, "preview_failed")
        val audioUrl = candidateJson.optString("audio_url", "").trim()
        // A candidate without a non-blank audio_url is refused, since there would be nothing to
        // play.
        if (audioUrl.isBlank()) {
            throw ApiException(response.code, "preview_audio_missing")
        }

        // The artist falls back to "uploader", then to empty, and the page URL falls back to the
        // trimmed input.
        return@withContext MusicInternetPreviewCandidate(
            title = candidateJson.optString("title", ""),
            artist = candidateJson.optString("artist", candidateJson.optString("uploader", "")),
            webpageUrl = candidateJson.optString("webpage_url", cleanUrl),
            audioUrl = audioUrl
        )
    }
}
