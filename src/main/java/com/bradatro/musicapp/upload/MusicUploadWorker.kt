/*
 * Runs one saved music upload job in the background, sending its files one at a time with chunked
 * uploads that can resume. The job is loaded by id, the saved login is checked against the job's
 * user, and a fresh client signs in before any file is sent. While a file is being sent, resume
 * offsets and progress statuses are saved at limited intervals. When a file finishes, its resume
 * record is cleared and the shorter queue is saved, so a retry only continues the files that are
 * left. Failures after the login check save the remaining job and ask WorkManager to retry; a user
 * mismatch ends the work for good.
 */
package com.bradatro.musicapp.upload

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.bradatro.musicapp.data.ApiException
import com.bradatro.musicapp.data.InMemoryCookieJar
import com.bradatro.musicapp.data.MusicApi
import com.bradatro.musicapp.data.SecurePrefs
import com.bradatro.musicapp.data.login
import com.bradatro.musicapp.data.uploadMusicChunked
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class MusicUploadWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    private val jobs = MusicUploadJobStore(context.applicationContext)
    private val resumes = MusicUploadResumeStore(context.applicationContext)
    private val statuses = MusicUploadStatusStore(context.applicationContext)
    private val notifier = MusicUploadNotifier(context.applicationContext)

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // A missing id becomes an empty string; if no job can be loaded, the work ends as a
        // failure without a retry.
        val jobId = inputData.getString(INPUT_JOB_ID).orEmpty()
        val initialJob = jobs.load(jobId) ?: return@withContext Result.failure()
        // An empty job has nothing to send, so its record is deleted and the work counts as a
        // success.
        if (initialJob.entries.isEmpty()) {
            jobs.delete(jobId)
            return@withContext Result.success()
        }

        val secure = SecurePrefs(applicationContext)
        // The usernames are compared ignoring case. A different user or a blank password returns
        // failure instead of retry, so WorkManager does not run this job again.
        if (!secure.username.equals(initialJob.username, ignoreCase = true) || secure.password.isBlank()) {
            val blocked = MusicUploadStatus(
                phase = MusicUploadPhase.FAILED,
                totalFiles = initialJob.entries.size,
                visibility = initialJob.visibility,
                message = "Inicia sesión como ${initialJob.username} para continuar esta subida.",
            )
            statuses.save(blocked)
            notifier.finish(blocked)
            return@withContext Result.failure()
        }

        // Each run builds a new client with its own in-memory cookie jar, so the session cookies
        // from the login below last only for this run.
        val client = OkHttpClient.Builder()
            .cookieJar(InMemoryCookieJar())
            .followRedirects(true)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        val api = MusicApi(initialJob.baseUrl, client)

        try {
            // A false login result becomes an exception whose message contains "login", so
            // friendlyError reports an expired session; either way the job is retried unchanged.
            val ok = api.login(secure.username, secure.password)
            if (!ok) throw ApiException(401, "login_required")
        } catch (error: Throwable) {
            return@withContext retry(initialJob, friendlyError(error))
        }

        // The queue shrinks from the front as files finish, and completed counts the finished
        // files. With 3 entries, once the first finishes the message reads "Subiendo 2 de 3".
        val queuedEntries = initialJob.entries.toMutableList()
        var completed = 0
        val total = queuedEntries.size
        try {
            while (queuedEntries.isNotEmpty()) {
                val entry = queuedEntries.first()
                // A resume record saved by an earlier run supplies the upload id and offset, so
                // the file continues where it stopped instead of starting over.
                val resume = resumes.load(initialJob.id, entry)
                var lastResumeWrite = 0L
                var lastStatusWrite = 0L
                val uploading = MusicUploadStatus(
                    phase = MusicUploadPhase.UPLOADING,
                    name = entry.remoteName,
                    completedFiles = completed + 1,
                    totalFiles = total,
                    bytes = resume?.offset ?: 0L,
                    total = entry.size,
                    visibility = initialJob.visibility,
                    message = "Subiendo ${completed + 1} de $total",
                )
                statuses.save(uploading)
                setForeground(notifier.foreground(uploading))

                // The use block closes the stream on success or on an exception; a null stream
                // throws a message that friendlyError maps to an unreadable file.
                applicationContext.contentResolver.openInputStream(Uri.parse(entry.uri)).use { input ->
                    if (input == null) throw IllegalStateException("upload_source_unavailable")
                    // Resume records are written at most every 500 ms and statuses at most every
                    // 250 ms. Both timers start at 0 for each entry, so the first callback always
                    // writes, and the last one, where sent reaches declared, is never skipped.
                    api.uploadMusicChunked(
                        filename = entry.remoteName,
                        stream = input,
                        totalSize = entry.size,
                        uploadId = resume?.uploadId,
                        initialOffset = resume?.offset ?: 0L,
                        visibility = initialJob.visibility.wireValue,
                        onChunkSession = { uploadId, sent, declared ->
                            val now = System.currentTimeMillis()
                            if (now - lastResumeWrite >= 500L || sent >= declared) {
                                lastResumeWrite = now
                                resumes.save(initialJob.id, entry, uploadId, sent, declared)
                            }
                        },
                        onProgress = { sent, declared ->
                            val now = System.currentTimeMillis()
                            if (now - lastStatusWrite >= 250L || sent >= declared) {
                                lastStatusWrite = now
                                val progress = uploading.copy(bytes = sent, total = declared, updatedAt = now)
                                statuses.save(progress)
                                notifier.update(progress)
                            }
                        },
                    )
                }
                // The resume record is cleared only after the upload returns, so a finished file
                // is never resumed.
                resumes.clear(initialJob.id, entry)
                queuedEntries.removeAt(0)
                completed += 1
                // Persiste la cola restante para que un reinicio del proceso
                // no vuelva a transmitir archivos ya aceptados por el servidor.
                jobs.save(initialJob.copy(entries = queuedEntries))
            }
        } catch (error: Throwable) {
            // The saved queue still holds the file that failed, and its resume record is kept, so
            // the next run picks that file up again.
            return@withContext retry(initialJob.copy(entries = queuedEntries), friendlyError(error))
        }

        // The job record is deleted only after every entry has been uploaded.
        jobs.delete(initialJob.id)
        val success = MusicUploadStatus(
            phase = MusicUploadPhase.COMPLETED,
            completedFiles = total,
            totalFiles = total,
            visibility = initialJob.visibility,
            message = "$total archivo(s) subidos · ${initialJob.visibility.label}.",
        )
        statuses.save(success)
        notifier.finish(success)
        Result.success()
    }

    /**
     * The job is saved so the next attempt can load it. totalFiles shows the remaining entries,
     * not the original total.
     */
    private fun retry(job: MusicUploadJob, reason: String): Result {
        jobs.save(job)
        val waiting = MusicUploadStatus(
            phase = MusicUploadPhase.WAITING_NETWORK,
            totalFiles = job.entries.size,
            visibility = job.visibility,
            message = "$reason Se reanudará automáticamente.",
        )
        statuses.save(waiting)
        notifier.update(waiting)
        return Result.retry()
    }

    private fun friendlyError(error: Throwable): String {
        // Substrings are checked in order and the first match wins; any other error, including one
        // with no message, is reported as an interrupted connection.
        val text = error.message.orEmpty().lowercase()
        return when {
            text.contains("login") -> "La sesión del servidor ha caducado."
            text.contains("permission") || text.contains("permiso") -> "No hay permiso para subir al servidor."
            text.contains("source_unavailable") || text.contains("filenotfound") -> "Android ya no puede leer uno de los archivos seleccionados."
            text.contains("track_owner_required") -> "Ya existe una canción de otro usuario con ese nombre."
            else -> "La conexión se interrumpió."
        }
    }

    companion object {
        const val INPUT_JOB_ID = "job_id"
    }
}
