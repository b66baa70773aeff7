/*
 * Posts the enabled flag for the codex supervisor control and returns the control state parsed
 * from the reply, doing the blocking call on the IO dispatcher.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun MusicApi.setCodexSupervisorEnabled(enabled: Boolean): CodexSupervisorControl =
    withContext(Dispatchers.IO) {
        val payload = JSONObject()
            .put("enabled", enabled)
        val request = Request.Builder()
            .url(buildUrl("/music-ai/admin/codex/control"))
            .post(payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .header("Accept", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            val bodyText = response.body?.string().orEmpty()
            val result = parseJsonObjectOrThrow(response.code, bodyText)
            // A non-2xx status and a missing or false ok flag both fail. The reply's own error
            // text is used first, then the fallback from apiErrorMessage.
            if (!response.isSuccessful || !result.optBoolean("ok", false)) {
                throw ApiException(
                    response.code,
                    result.optString("error", apiErrorMessage(response.code, bodyText, "codex_control_failed")),
                )
            }
            // A missing control object is parsed as an empty one rather than failing the call.
            val control = result.optJSONObject("control") ?: JSONObject()
            parseCodexSupervisorControl(control)
        }
    }
