/*
 * PATCHes a music user's username and email at a path built from userId and returns the parsed
 * user. Both fields are trimmed, and a null email is sent as an empty string. A failing status, an
 * error field in a successful body, or a missing user object each throw ApiException.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun MusicApi.updateMusicUser(userId: Int, username: String, email: String?): MusicValidatedUser = withContext(Dispatchers.IO) {
    val body = JSONObject()
        .put("username", username.trim())
        .put("email", email.orEmpty().trim())

    val request = Request.Builder()
        .url(buildUrl("/auth/api/music-users/$userId"))
        .patch(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        .header("Accept", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        val raw = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            throw ApiException(
                code = response.code,
                message = apiErrorMessage(response.code, raw, "music_user_update_failed")
            )
        }
        val json = parseJsonObjectOrThrow(response.code, raw)
        // A successful status with an error field is still treated as a failure.
        if (json.has("error")) {
            throw ApiException(response.code, json.optString("error", "music_user_update_failed"))
        }
        parseMusicValidatedUser(
            json.optJSONObject("user")
                ?: throw ApiException(response.code, "music_user_missing")
        )
    }
}
