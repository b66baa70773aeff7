/*
 * Sends a user's signup request to the server and turns the JSON reply into a
 * SignupRequestResponse. Form text fields are trimmed, but the two password fields are sent
 * exactly as typed. The blocking call runs on the IO dispatcher. Any failed HTTP status,
 * unparseable body or reply without "ok": true raises ApiException.
 */
package com.bradatro.musicapp.data

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

@Throws(IOException::class, ApiException::class)
internal suspend fun MusicApi.requestSignup(form: SignupRequestForm): SignupRequestResponse = withContext(Dispatchers.IO) {
    val payload = JSONObject()
        .put("display_name", form.displayName.trim())
        .put("email", form.email.trim())
        .put("username", form.username.trim())
        .put("password", form.password)
        .put("password2", form.password2)
        .put("request_music_access", form.requestMusicAccess)
        .put("message", form.message.trim())
        .put("server_url", baseUrl.trimEnd('/'))
    val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
    val request = Request.Builder()
        .url(buildUrl("/auth/api/signup-request"))
        .post(body)
        .header("Accept", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        val raw = response.body?.string().orEmpty()
        val json = runCatching { JSONObject(raw) }.getOrNull()
        // A 200 reply is still treated as failure unless its JSON has "ok" set to true.
        if (!response.isSuccessful || json == null || !json.optBoolean("ok", false)) {
            // The server's own "message" is preferred; if it is blank or missing, apiErrorMessage
            // builds one from the status code and raw body.
            val message = json?.optString("message", "")?.trim().orEmpty().ifBlank {
                apiErrorMessage(response.code, raw)
            }
            throw ApiException(response.code, message)
        }
        // Missing fields fall back to request id 0 and false flags.
        return@withContext SignupRequestResponse(
            requestId = json.optInt("request_id", 0),
            alreadyPending = json.optBoolean("already_pending", false),
            notificationSent = json.optBoolean("notification_sent", false),
            message = json.optString("message", "Solicitud enviada. El administrador debe aprobarla.")
        )
    }
}
