package com.bradatro.musicapp.upload

import android.content.Context
import android.util.AtomicFile
import java.io.File
import org.json.JSONObject

/**
 * All resume entries share one JSON object in one file, so each save or clear rewrites the whole
 * file.
 */
internal class MusicUploadResumeStore(context: Context) {
    private val file = AtomicFile(File(context.filesDir, "music_upload_resume.json"))

    @Synchronized
    fun load(jobId: String, entry: MusicUploadJobEntry): MusicUploadResume? {
        val json = readAll().optJSONObject(key(jobId, entry)) ?: return null
        val uploadId = json.optString("upload_id", "").trim()
        // An entry without an upload id counts as no resume state.
        if (uploadId.isBlank()) return null
        return MusicUploadResume(
            uploadId = uploadId,
            offset = json.optLong("offset", 0L).coerceAtLeast(0L),
            total = json.optLong("total", 0L).coerceAtLeast(0L),
            updatedAt = json.optLong("updated_at", 0L),
        )
    }

    @Synchronized
    fun save(jobId: String, entry: MusicUploadJobEntry, uploadId: String, offset: Long, total: Long) {
        val json = readAll()
        json.put(key(jobId, entry), MusicUploadResume(uploadId, offset.coerceAtLeast(0L), total.coerceAtLeast(0L)).toJson())
        file.writeJson(json)
    }

    @Synchronized
    fun clear(jobId: String, entry: MusicUploadJobEntry) {
        val json = readAll()
        // The file is rewritten only when an entry was actually removed.
        if (json.remove(key(jobId, entry)) != null) file.writeJson(json)
    }

    private fun readAll(): JSONObject {
        // No file, or an unreadable one, reads as empty (AtomicFile first restores what an
        // interrupted write left), so the next save replaces it and drops its old entries.
        return runCatching { JSONObject(String(file.readFully(), Charsets.UTF_8)) }.getOrDefault(JSONObject())
    }

    // Resume state is tied to the job and to the exact file being uploaded.
    private fun key(jobId: String, entry: MusicUploadJobEntry): String =
        listOf(jobId, entry.uri, entry.remoteName, entry.size).joinToString("|")
}
