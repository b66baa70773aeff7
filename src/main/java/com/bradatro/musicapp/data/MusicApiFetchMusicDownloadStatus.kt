/*
 * Polls the state of a server-side download job by id and maps the reply into
 * MusicDownloadJobStatus. The trimmed id is sent as the job_id query parameter in a blocking GET
 * on the IO dispatcher. Replies that are non-2xx, not JSON, marked as failed, or missing a job
 * object each end in an ApiException, and every job field has a default so that partial job
 * objects still parse.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request

import org.json.JSONObject

internal suspend fun MusicApi.fetchMusicDownloadStatus(jobId: String): MusicDownloadJobStatus =
    withContext(Dispatchers.IO) {
        val normalizedJobId = jobId.trim()
        // A blank or whitespace-only id fails locally with 400 job_id_required, without a request.
        if (normalizedJobId.isBlank()) {
            throw ApiException(400, "job_id_required")
        }
        val request = Request.Builder()
            .url(buildUrl("/storage/api/video_status", mapOf("job_id" to normalizedJobId)))
            .get()
            .header("Accept", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // The raw body becomes the error message, and an empty body gives request_failed.
                throw ApiException(response.code, raw.ifBlank { "request_failed" })
            }
            val root = try {
                JSONObject(raw)
            } catch (_: Exception) {
                // A 2xx HTML page is reported as login_required, and other unparsable text as
                // invalid_response.
                throw ApiException(
                    response.code,
                    if (raw.contains("<html", ignoreCase = true)) "login_required" else "invalid_response",
                )
            }
            // A missing "ok" means success unless an "error" key is present.
            if (!root.optBoolean("ok", !root.has("error"))) {
                throw ApiException(response.code, root.optString("error", "download_status_failed"))
            }
            // Even a successful reply is rejected as invalid_response when it has no job object.
            val job = root.optJSONObject("job") ?: throw ApiException(response.code, "invalid_response")
            // The id falls back to the requested id, scope defaults to private and catalogRevision
            // to -1, counters and byte totals default to zero, and track is null when absent.
            MusicDownloadJobStatus(
                id = job.optString("id", normalizedJobId),
                status = job.optString("status", ""),
                progress = job.optDouble("progress", 0.0),
                message = job.optString("message", ""),
                result = job.optString("result", ""),
                errorCount = job.optInt("error_count", 0),
                skippedCount = job.optInt("skipped_count", 0),
                downloadedBytes = job.optLong("downloaded_bytes", 0L),
                totalBytes = job.optLong("total_bytes", 0L),
                speedBps = job.optDouble("speed_bps", 0.0),
                etaSeconds = job.optInt("eta_seconds", 0),
                filename = job.optString("filename", ""),
                scope = job.optString("scope", "private"),
                path = job.optString("path", ""),
                track = job.optJSONObject("track")?.let(::parseMusicTrack),
                catalogRevision = job.optLong("catalog_revision", -1L),
            )
        }
    }
