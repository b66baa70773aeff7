/*
 * Sends an administrator's decision on a pending signup request and returns the resulting status.
 * The id is validated locally, then the action's wire value and trimmed note are posted. The reply
 * is accepted only when the HTTP status succeeds and the JSON has "ok": true; otherwise
 * ApiException is thrown.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun MusicApi.reviewSignupRequest(
    requestId: Int,
    action: SignupReviewAction,
    reviewNote: String?
): SignupReviewResult = withContext(Dispatchers.IO) {
    // A non-positive id throws IllegalArgumentException before any request is sent.
    require(requestId > 0) { "signup_request_invalid" }
    val payload = JSONObject()
        .put("action", action.wireValue)
        .put("review_note", reviewNote.orEmpty().trim())
        .toString()

    val request = Request.Builder()
        .url(buildUrl("/auth/api/signup-requests/$requestId/review"))
        .post(payload.toRequestBody("application/json; charset=utf-8".toMediaType()))
        .header("Accept", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        val raw = response.body?.string().orEmpty()
        val json = runCatching { JSONObject(raw) }.getOrNull()
        // The server's "message" is preferred. Otherwise apiErrorMessage falls back to
        // "signup_request_review_failed".
        if (!response.isSuccessful || json == null || !json.optBoolean("ok", false)) {
            val message = json?.optString("message", "")?.trim().orEmpty().ifBlank {
                apiErrorMessage(response.code, raw, "signup_request_review_failed")
            }
            throw ApiException(response.code, message)
        }
        // Missing fields default to the request id that was sent and the action's wire value.
        SignupReviewResult(
            requestId = json.optInt("request_id", requestId),
            status = json.optString("status", action.wireValue).trim()
        )
    }
}
