/*
 * Asks the server to send a test SMTP email and returns the server's message. A null or
 * whitespace-only recipient is sent as an empty string. A failing status throws ApiException with
 * smtp_test_failed as the fallback message.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun MusicApi.testSmtpSettings(to: String?): String = withContext(Dispatchers.IO) {
    val body = JSONObject().put("to", to.orEmpty().trim())
    val request = Request.Builder()
        .url(buildUrl("/configuracion/api/smtp/test"))
        .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        .header("Accept", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        val raw = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            throw ApiException(
                code = response.code,
                message = apiErrorMessage(response.code, raw, "smtp_test_failed")
            )
        }
        // The success body must pass parseJsonObjectOrThrow, and a missing message field yields
        // the default text.
        parseJsonObjectOrThrow(response.code, raw).optString("message", "Correo de prueba enviado")
    }
}
