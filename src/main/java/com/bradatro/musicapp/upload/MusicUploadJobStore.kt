package com.bradatro.musicapp.upload

import android.content.Context
import android.util.AtomicFile
import java.io.File
import org.json.JSONObject

/**
 * Keeps one JSON file per job, named after the job id, under the app's private files directory.
 */
class MusicUploadJobStore(context: Context) {
    private val jobsDir = File(context.filesDir, "music_upload_jobs")

    @Synchronized
    fun save(job: MusicUploadJob): String {
        // The directory may not exist yet on the first save; later calls change nothing.
        jobsDir.mkdirs()
        atomicFile(job.id).writeJson(job.toJson())
        return job.id
    }

    @Synchronized
    fun load(jobId: String): MusicUploadJob? {
        val id = safeJobId(jobId) ?: return null
        // A missing, unreadable or malformed job file yields null rather than an exception;
        // AtomicFile first restores what an interrupted write left.
        return runCatching { MusicUploadJob.fromJson(JSONObject(String(atomicFile(id).readFully(), Charsets.UTF_8))) }.getOrNull()
    }

    @Synchronized
    fun delete(jobId: String) {
        val id = safeJobId(jobId) ?: return
        atomicFile(id).delete()
    }

    private fun atomicFile(jobId: String): AtomicFile {
        // Saving a job whose id fails the pattern throws instead of writing anything.
        val id = safeJobId(jobId) ?: error("invalid_upload_job_id")
        return AtomicFile(File(jobsDir, "$id.json"))
    }

    // Only plain ids are accepted, so a job id can never point outside jobsDir.
    private fun safeJobId(value: String): String? =
        value.trim().takeIf { it.matches(Regex("[A-Za-z0-9-]{8,80}")) }
}
