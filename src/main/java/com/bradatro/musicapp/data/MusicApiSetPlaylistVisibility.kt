/*
 * Sends a JSON POST that sets a playlist's public flag and returns the playlist the server reports
 * back. The blocking OkHttp call runs on the IO dispatcher. The response body is read once and
 * parsed leniently. Failures split into a PlaylistPublishException, which carries a blocked count
 * and reasons, and a generic ApiException.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

suspend fun MusicApi.setPlaylistVisibility(playlistId: Int, isPublic: Boolean): MusicPlaylist = withContext(Dispatchers.IO) {
    val body = JSONObject()
        .put("playlist_id", playlistId)
        .put("is_public", isPublic)
    val request = Request.Builder()
        .url(buildUrl("/storage/api/music/playlists/visibility"))
        .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        .header("Accept", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        val raw = response.body?.string().orEmpty()
        // A body that is not JSON, such as an HTML error page, becomes null here instead of
        // throwing, so the status check below still runs.
        val json = runCatching { JSONObject(raw) }.getOrNull()
        if (!response.isSuccessful) {
            val backendError = json?.optString("error", "").orEmpty()
            // Only this backend error code gets its own exception type, so callers can show why
            // publishing was refused.
            if (backendError == "playlist_not_publishable") {
                val reasons = json?.optJSONArray("reasons") ?: JSONArray()
                // A negative or missing blocked_count becomes 0.
                val blockedCount = json?.optInt("blocked_count", 0)?.coerceAtLeast(0) ?: 0
                // Entries are trimmed and blanks are dropped, so ["a ", "", " b"] yields ["a",
                // "b"].
                val reasonList = (0 until reasons.length()).map { reasons.optString(it, "").trim() }.filter { it.isNotBlank() }
                throw PlaylistPublishException(blockedCount, reasonList)
            }
            // For other failures the backend's error string wins, and apiErrorMessage is used only
            // when that string is blank.
            throw ApiException(
                code = response.code,
                message = backendError.ifBlank { apiErrorMessage(response.code, raw, "playlist_visibility_failed") }
            )
        }
        val payload = json ?: throw ApiException(response.code, "invalid_response")
        // A successful status can still carry an error field, which is treated as a failure.
        if (payload.has("error")) {
            throw ApiException(response.code, payload.optString("error", "playlist_visibility_failed"))
        }
        // A missing playlist object is parsed as an empty one and then takes the requested-values
        // fallback.
        val playlist = payload.optJSONObject("playlist") ?: JSONObject()
        val parsed = parseMusicPlaylist(playlist)
        // Fall back to the requested values when the response carries no usable id
        if (parsed.id > 0) parsed else parsed.copy(id = playlistId, isPublic = isPublic)
    }
}
