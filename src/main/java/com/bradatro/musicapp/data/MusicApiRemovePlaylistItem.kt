/*
 * Asks the server to drop one item from a playlist and returns the server's "ok" flag. The call
 * runs on the IO dispatcher, and HTTP errors, unparsable bodies and bodies with an "error" key all
 * throw ApiException.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun MusicApi.removePlaylistItem(playlistId: Int, itemId: String): Boolean = withContext(Dispatchers.IO) {
    val payload = JSONObject()
        .put("playlist_id", playlistId)
        .put("item_id", itemId)

    val request = Request.Builder()
        .url(buildUrl("/storage/api/music/playlists/remove-item"))
        .post(payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        .header("Accept", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        val body = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            // A non-2xx status throws with a message built from the body, with
            // playlist_remove_item_failed as the fallback key.
            throw ApiException(response.code, apiErrorMessage(response.code, body, "playlist_remove_item_failed"))
        }

        val json = parseJsonObjectOrThrow(response.code, body)
        // An "error" key fails the call even when the status was 2xx.
        if (json.has("error")) {
            throw ApiException(response.code, json.optString("error", "playlist_remove_item_failed"))
        }

        // A reply without "ok" counts as success, so {} returns true; only an explicit "ok": false
        // yields false.
        return@withContext json.optBoolean("ok", true)
    }
}
