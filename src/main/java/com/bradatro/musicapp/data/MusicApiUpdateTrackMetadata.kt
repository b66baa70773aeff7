/*
 * Sends a track's edited title, artist and filename as a JSON POST on the IO dispatcher and turns
 * the reply into a MusicTrackMetadataUpdate. A non-success HTTP status, an "ok" flag that is false
 * or absent, and a missing "track" object each raise ApiException carrying the response code.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun MusicApi.updateTrackMetadata(
    scope: String?,
    path: String,
    title: String,
    artist: String,
    filename: String?
): MusicTrackMetadataUpdate = withContext(Dispatchers.IO) {
    // Null scope and filename become empty strings, so all five keys are always sent, each value
    // trimmed.
    val payload = JSONObject()
        .put("scope", scope.orEmpty().trim())
        .put("path", path.trim())
        .put("title", title.trim())
        .put("artist", artist.trim())
        .put("filename", filename.orEmpty().trim())
        .toString()
    val request = Request.Builder()
        .url(buildUrl("/storage/api/music/tracks/metadata"))
        .post(payload.toRequestBody("application/json; charset=utf-8".toMediaType()))
        .header("Accept", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        val body = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            throw ApiException(response.code, apiErrorMessage(response.code, body, "metadata_update_failed"))
        }
        val json = parseJsonObjectOrThrow(response.code, body)
        if (!json.optBoolean("ok", false)) {
            throw ApiException(response.code, json.optString("error", "metadata_update_failed"))
        }
        val trackJson = json.optJSONObject("track") ?: throw ApiException(response.code, "metadata_update_failed")
        // An absent catalog_revision reads as -1, and an absent previous_id falls back to the
        // untrimmed scope and path joined by a colon.
        MusicTrackMetadataUpdate(
            track = parseMusicTrack(trackJson),
            catalogRevision = json.optLong("catalog_revision", -1L),
            previousId = json.optString("previous_id", "$scope:$path"),
            renamed = json.optBoolean("renamed", false),
        )
    }
}
