/*
 * Runs an internet music search on the IO dispatcher and turns the JSON reply into one page of
 * track or playlist items. Blank queries return an empty page without a request. HTTP failures,
 * non-JSON bodies and replies flagged as failed all throw ApiException.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun MusicApi.searchInternet(
    query: String,
    limit: Int,
    offset: Int,
    playlists: Boolean,
): MusicInternetSearchPage = withContext(Dispatchers.IO) {
    val normalized = query.trim()
    // Trimming first means a query of only spaces counts as blank and never reaches the network.
    if (normalized.isBlank()) return@withContext MusicInternetSearchPage(items = emptyList())
    // Limit is clamped to 1..10 and offset to at least 0, so a limit of 50 is sent as 10 and an
    // offset of -3 as 0.
    val request = Request.Builder()
        .url(
            buildUrl(
                "/storage/api/music/internet/search",
                mapOf(
                    "q" to normalized,
                    "limit" to limit.coerceIn(1, 10).toString(),
                    "offset" to offset.coerceAtLeast(0).toString(),
                    "type" to if (playlists) "playlist" else "track",
                ),
            ),
        )
        .get()
        .header("Accept", "application/json")
        .build()
    client.newCall(request).execute().use { response ->
        val bodyText = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            throw ApiException(response.code, bodyText.ifBlank { "request_failed" })
        }
        val payload = try {
            JSONObject(bodyText)
        } catch (error: Exception) {
            // A body containing an html tag is reported as login_required, and any other body that
            // does not parse is reported as invalid_response.
            val message = if (bodyText.contains("<html", ignoreCase = true)) "login_required" else "invalid_response"
            throw ApiException(response.code, message)
        }
        // When the reply has no ok flag, success is inferred from the absence of an error key.
        val ok = payload.optBoolean("ok", !payload.has("error"))
        if (!ok) {
            throw ApiException(response.code, payload.optString("error", "internet_search_failed"))
        }
        val itemsPayload = payload.optJSONArray("items") ?: JSONArray()
        val items = buildList {
            for (index in 0 until itemsPayload.length()) {
                // Entries that are not objects are skipped, and items the parser returns null for
                // are dropped.
                val item = itemsPayload.optJSONObject(index) ?: continue
                parseMusicInternetItem(item)?.let(::add)
            }
        }
        // A next offset is only reported when the server says more results exist.
        val nextOffset = payload.optBoolean("has_more", false)
            .takeIf { it }
            ?.let { payload.optInt("next_offset", -1).takeIf { value -> value >= 0 } }
        MusicInternetSearchPage(items = items, nextOffset = nextOffset)
    }
}
