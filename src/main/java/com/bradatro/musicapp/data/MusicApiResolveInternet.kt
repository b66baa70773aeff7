/*
 * Asks the server to resolve a music link into one or more playable items and returns them as a
 * MusicInternetResolution. The URL is trimmed and checked before any network call, and the item
 * limit is clamped to 1..100. The reply then passes through several checks in order: HTTP status,
 * JSON parsing, the "ok" flag, the "resolution" object, and a non-empty item list. Each failed
 * check throws ApiException with a short code string as its message.
 */
package com.bradatro.musicapp.data

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

@Throws(IOException::class, ApiException::class)
internal suspend fun MusicApi.resolveInternet(url: String, limit: Int): MusicInternetResolution =
    withContext(Dispatchers.IO) {
        val trimmedUrl = url.trim()
        // A blank URL fails locally with code 400 and no request is sent.
        if (trimmedUrl.isBlank()) {
            throw ApiException(code = 400, message = "url_required")
        }
        // The limit is clamped, so 0 becomes 1 and 500 becomes 100.
        val payload = JSONObject()
            .put("url", trimmedUrl)
            .put("limit", limit.coerceIn(1, 100))
            .toString()
        val request = Request.Builder()
            .url(buildUrl("/storage/api/music/internet/resolve"))
            .post(payload.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                val errorJson = runCatching { JSONObject(raw) }.getOrNull()
                // The server's "error" text is used when present. Otherwise the raw body is used,
                // and "request_failed" only when that is blank too.
                val message = errorJson?.optString("error", "")?.ifBlank { raw } ?: raw
                throw ApiException(
                    code = response.code,
                    message = message.ifBlank { "request_failed" }
                )
            }
            // A successful status with a non-JSON body is reported as "login_required" if it looks
            // like an HTML page, otherwise as "invalid_response".
            val root = try {
                JSONObject(raw)
            } catch (e: Exception) {
                throw ApiException(
                    code = response.code,
                    message = if (raw.contains("<html", ignoreCase = true)) "login_required" else "invalid_response"
                )
            }
            // When "ok" is absent, the reply counts as successful only if it has no "error" key.
            if (!root.optBoolean("ok", !root.has("error"))) {
                throw ApiException(
                    code = response.code,
                    message = root.optString("error", "link_resolve_failed")
                )
            }
            val resolution = root.optJSONObject("resolution")
                ?: throw ApiException(code = response.code, message = "link_resolve_failed")
            val itemsJson = resolution.optJSONArray("items") ?: JSONArray()
            val items = buildList(itemsJson.length()) {
                for (index in 0 until itemsJson.length()) {
                    // Entries that are not JSON objects are skipped rather than failing the whole
                    // resolution.
                    itemsJson.optJSONObject(index)
                        ?.let(::parseMusicInternetItem)
                        ?.let(::add)
                }
            }
            // A resolution with zero usable items is an error even though the server reported
            // success.
            if (items.isEmpty()) {
                throw ApiException(code = response.code, message = "playlist_empty")
            }
            // Missing fields are derived from the items. Kind is "playlist" for more than one
            // item, and the title comes from the first item. itemCount is never below the parsed
            // count, so a server value of 3 with 5 parsed items gives 5.
            MusicInternetResolution(
                kind = resolution.optString("kind", if (items.size > 1) "playlist" else "track"),
                title = resolution.optString("title", items.first().title),
                webpageUrl = resolution.optString("webpage_url", trimmedUrl),
                itemCount = resolution.optInt("item_count", items.size).coerceAtLeast(items.size),
                truncated = resolution.optBoolean("truncated", false),
                items = items
            )
        }
    }
