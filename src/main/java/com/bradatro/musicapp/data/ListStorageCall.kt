/*
 * Fetches one directory listing from /storage/api/list with a blocking OkHttp call and maps the
 * JSON reply into a StorageList. fetch blocks the calling thread, so callers run it off the main
 * thread, as MusicApi.listStorage does on Dispatchers.IO. The request is built from the given
 * MusicApi's URL builder and sent through its shared client.
 */
package com.bradatro.musicapp.data

import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

class ListStorageCall(
    private val scope: String,
    private val path: String,
    private val api: MusicApi,
) {
    fun fetch(): StorageList {
        val params = mutableMapOf<String, String>()
        // A blank scope or path is left out of the query instead of being sent as an empty value.
        if (scope.isNotBlank()) params["scope"] = scope
        if (path.isNotBlank()) params["path"] = path
        val request = Request.Builder()
            .url(api.buildUrl("/storage/api/list", params))
            .get()
            .header("Accept", "application/json")
            .build()

        // use closes the response on every path, including the ApiException throws below.
        api.client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // Unlike MusicApi.apiErrorMessage, the raw body text itself becomes the message,
                // or request_failed when the body is blank.
                val message = body.ifBlank { "request_failed" }
                throw ApiException(response.code, message)
            }
            // Any parse failure becomes "invalid_response"; HTML replies get no separate
            // login_required message here.
            val json = runCatching { JSONObject(body) }.getOrNull()
                ?: throw ApiException(response.code, "invalid_response")
            // A 2xx reply that carries an error key still throws, with request_failed when that
            // key's value cannot be read as text.
            if (json.has("error")) {
                val message = json.optString("error", "request_failed")
                throw ApiException(response.code, message)
            }
            // A missing entries array gives an empty list instead of an error.
            val entriesJson = json.optJSONArray("entries") ?: JSONArray()
            val entries = ArrayList<StorageEntry>(entriesJson.length())
            for (i in 0 until entriesJson.length()) {
                // Non-object entries are skipped; a missing size or mtime becomes 0.
                val entry = entriesJson.optJSONObject(i) ?: continue
                entries.add(
                    StorageEntry(
                        name = entry.optString("name", ""),
                        isDir = entry.optBoolean("is_dir", false),
                        size = entry.optLong("size", 0L),
                        mtime = entry.optLong("mtime", 0L),
                    ),
                )
            }
            // If the reply has no scope, the requested scope is used, or "private" when none was
            // given.
            return StorageList(
                scope = json.optString("scope", scope.ifBlank { "private" }),
                path = json.optString("path", ""),
                entries = entries,
            )
        }
    }
}
