/*
 * Uploads a bug report as a multipart form, with an optional screenshot and video. Sizes are
 * checked locally first, so bad input throws IllegalArgumentException before any network call.
 * Text fields are trimmed or truncated, and files are streamed from disk. The result uses fallback
 * values for the report id and message.
 */
package com.bradatro.musicapp.data

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

suspend fun MusicApi.submitBugReport(
    comment: String,
    sessionLog: String,
    screenshot: File?,
    video: File?,
    appVersion: String,
    appVersionCode: Int,
    device: String,
    sdk: Int
): BugReportUploadResult = withContext(Dispatchers.IO) {
    // The limit counts characters of the untrimmed comment, so surrounding whitespace counts
    // against it.
    if (comment.length > 2000) throw IllegalArgumentException("bug_report_comment_too_long")
    val sessionBytes = sessionLog.toByteArray(Charsets.UTF_8)
    // The log limit is in UTF-8 bytes, not characters: 131072 ASCII characters pass, while 65537
    // two-byte characters (131074 bytes) fail.
    if (sessionBytes.size > 131072) throw IllegalArgumentException("bug_report_log_too_large")
    screenshot?.let {
        // A missing path or a directory fails with the same too_large key as an oversized file.
        if (!it.isFile || it.length() > 8L * 1024 * 1024) throw IllegalArgumentException("bug_report_screenshot_too_large")
    }
    video?.let {
        if (!it.isFile || it.length() > 24L * 1024 * 1024) throw IllegalArgumentException("bug_report_video_too_large")
    }

    val bodyBuilder = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("comment", comment.trim())
        .addFormDataPart("session_log", sessionLog)
        .addFormDataPart("app_version", appVersion.take(40))
        .addFormDataPart("app_version_code", appVersionCode.toString())
        .addFormDataPart("device", device.take(120))
        .addFormDataPart("sdk", sdk.toString())
    if (screenshot != null) {
        // The part file names and media types are fixed, whatever the actual file holds.
        bodyBuilder.addFormDataPart(
            "screenshot",
            "screenshot.png",
            screenshot.asRequestBody("image/png".toMediaType())
        )
    }
    if (video != null) {
        bodyBuilder.addFormDataPart(
            "video",
            "screen_recording.mp4",
            video.asRequestBody("video/mp4".toMediaType())
        )
    }
    val request = Request.Builder()
        .url(buildUrl("/storage/api/music/bug-reports"))
        .post(bodyBuilder.build())
        .header("Accept", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        val raw = response.body?.string().orEmpty()
        val json = runCatching { JSONObject(raw) }.getOrNull()
        // An HTTP success alone is not enough; the body must also parse as JSON and have ok set to
        // true.
        if (!response.isSuccessful || json == null || !json.optBoolean("ok", false)) {
            throw ApiException(response.code, apiErrorMessage(response.code, raw, "bug_report_upload_failed"))
        }
        BugReportUploadResult(
            reportId = json.optString("report_id", json.optString("id", "")),
            message = json.optString("message", "Reporte enviado. Gracias por ayudarnos a mejorar.")
        )
    }
}
