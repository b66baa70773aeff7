/*
 * Turns music access on or off for a user by id and returns the updated user parsed from the
 * reply. The checks run in order: HTTP status, JSON parse, an error key, then a required user
 * object.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun MusicApi.setMusicUserAccess(userId: Int, enabled: Boolean): MusicValidatedUser =
    withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(buildUrl("/auth/api/music-users/$userId/music-access"))
            .post(
                JSONObject()
                    .put("enabled", enabled)
                    .toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaType()),
            )
            .header("Accept", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            val bodyText = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // Status is checked before parsing, so a non-JSON error body goes to
                // apiErrorMessage instead of the JSON parser.
                throw ApiException(response.code, apiErrorMessage(response.code, bodyText, "music_user_access_update_failed"))
            }
            val payload = parseJsonObjectOrThrow(response.code, bodyText)
            if (payload.has("error")) {
                throw ApiException(response.code, payload.optString("error", "music_user_access_update_failed"))
            }
            // A successful reply without a user object is an error, reported as
            // music_user_missing.
            val userPayload = payload.optJSONObject("user") ?: throw ApiException(response.code, "music_user_missing")
            parseMusicValidatedUser(userPayload)
        }
    }
