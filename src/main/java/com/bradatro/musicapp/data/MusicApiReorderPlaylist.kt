/*
 * Sends the wanted item order of a playlist to the server and returns its "ok" flag. It runs on
 * the IO dispatcher and handles errors the same way as removing a playlist item, throwing
 * ApiException for HTTP errors, bad bodies and error keys.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

suspend fun MusicApi.reorderPlaylist(playlistId: Int, itemIds: List<String>): Boolean = withContext(Dispatchers.IO) {
    val body = JSONObject()
        .put("playlist_id", playlistId)
        .put("item_ids", JSONArray().apply {
            // Blank ids are dropped and duplicates keep only their first place, so
            // ["a","","b","a"] is sent as ["a","b"] in that order.
            itemIds
                .filter { it.isNotBlank() }
                .distinct()
                .forEach { put(it) }
        })

    val request = Request.Builder()
        .url(buildUrl("/storage/api/music/playlists/reorder"))
        .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        .header("Accept", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        val responseBody = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            throw ApiException(
                response.code,
                apiErrorMessage(response.code, responseBody, "playlist_reorder_failed")
            )
        }

        val json = parseJsonObjectOrThrow(response.code, responseBody)
        // An "error" key fails the call even after a 2xx status.
        if (json.has("error")) {
            throw ApiException(response.code, json.optString("error", "playlist_reorder_failed"))
        }
        // A missing "ok" counts as success; only an explicit false returns false.
        return@withContext json.optBoolean("ok", true)
    }
}
