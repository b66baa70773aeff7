/*
 * Turns user-picked audio documents, or a picked folder, into one saved upload job and queues a
 * WorkManager request to send it. enqueueTree walks the folder breadth-first and collects every
 * file URI. It then hands them to enqueueSelected, which filters them through queryMetadata and
 * isSupportedAudio. Accepted entries are saved to MusicUploadJobStore and a QUEUED status to
 * MusicUploadStatusStore before the request is enqueued, so the worker can load the job by its id.
 * Both entry points report counts and a user-facing message through MusicUploadSelectionResult.
 */
package com.bradatro.musicapp.upload

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.documentfile.provider.DocumentFile
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.util.Locale
import java.util.concurrent.TimeUnit

object MusicUploadScheduler {
    /**
     * Shared unique name: with APPEND_OR_REPLACE, each new request is appended to any pending
     * upload work rather than running alongside it.
     */
    const val UNIQUE_WORK_NAME: String = "music_manual_upload_queue"

    fun enqueueSelected(
        context: Context,
        uris: List<Uri>,
        baseUrl: String,
        username: String,
        visibility: MusicUploadVisibility = MusicUploadVisibility.PRIVATE,
    ): MusicUploadSelectionResult {
        val appContext: Context = context.applicationContext
        val cleanUsername: String = username.trim()
        // Trailing slashes are stripped, so "host/api//" becomes "host/api".
        val cleanBaseUrl: String = baseUrl.trim().trimEnd('/')
        if (cleanUsername.isBlank() || cleanBaseUrl.isBlank()) {
            // Every given URI counts as rejected, and nothing is stored or queued.
            return MusicUploadSelectionResult(0, uris.size, "Falta la sesión del servidor.")
        }

        val entries: MutableList<MusicUploadJobEntry> = mutableListOf()
        var rejected: Int = 0
        // distinct means a URI picked twice is checked once, and the repeat is not counted as
        // rejected.
        uris.distinct().forEach { uri: Uri ->
            runCatching {
                // A failure to keep the permission is ignored; the metadata query below decides
                // whether the URI is usable.
                appContext.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            val metadata: Pair<String, Long>? = queryMetadata(appContext, uri)
            // Rejects a missing name, an unknown or zero size, or an extension outside the allowed
            // set, such as "notes.txt" or a 0-byte "a.mp3".
            if (metadata == null || metadata.second <= 0L || !isSupportedAudio(metadata.first)) {
                rejected += 1
                return@forEach
            }

            entries.add(
                MusicUploadJobEntry(
                    uri = uri.toString(),
                    localName = metadata.first,
                    remoteName = metadata.first,
                    size = metadata.second,
                ),
            )
        }

        if (entries.isEmpty()) {
            // Any stored status is cleared even though no work is queued.
            MusicUploadStatusStore(appContext).clear()
            return MusicUploadSelectionResult(
                accepted = 0,
                rejected = rejected,
                message = "No se encontró ningún archivo de audio compatible con tamaño conocido.",
            )
        }

        // The remote folder comes from the trimmed username, so "ana" gives "Subidas/ana".
        val job: MusicUploadJob = MusicUploadJob(
            baseUrl = cleanBaseUrl,
            username = cleanUsername,
            remoteDir = "Subidas/$cleanUsername",
            visibility = visibility,
            entries = entries,
        )
        // The job must be saved before enqueueing, because the worker receives only job.id and
        // looks the job up in this store.
        MusicUploadJobStore(appContext).save(job)
        MusicUploadStatusStore(appContext).save(
            MusicUploadStatus(
                phase = MusicUploadPhase.QUEUED,
                totalFiles = entries.size,
                message = "${visibility.label}: esperando conexión para subir ${entries.size} archivo(s).",
                visibility = visibility,
            ),
        )

        // Runs only while a network is connected. Failed runs retry with linear backoff from 30
        // seconds: 30, 60, 90 and so on.
        val workRequest: OneTimeWorkRequest = OneTimeWorkRequestBuilder<MusicUploadWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build(),
            )
            .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
            .setInputData(workDataOf(MusicUploadWorker.INPUT_JOB_ID to job.id))
            .addTag("music_upload_${job.id}")
            .build()

        WorkManager.getInstance(appContext).enqueueUniqueWork(
            UNIQUE_WORK_NAME,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            workRequest,
        )

        // For example, 3 accepted and 2 rejected give "3 archivo(s) añadidos a la subida. 2
        // omitidos."
        val skippedText: String = if (rejected > 0) " $rejected omitidos." else ""
        return MusicUploadSelectionResult(
            accepted = entries.size,
            rejected = rejected,
            message = "${entries.size} archivo(s) añadidos a la subida.$skippedText",
        )
    }

    fun enqueueTree(
        context: Context,
        treeUri: Uri,
        baseUrl: String,
        username: String,
        visibility: MusicUploadVisibility = MusicUploadVisibility.PRIVATE,
    ): MusicUploadSelectionResult {
        val appContext: Context = context.applicationContext
        // A failure here is ignored; fromTreeUri below decides whether the folder can be read.
        runCatching {
            appContext.contentResolver.takePersistableUriPermission(
                treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION,
            )
        }

        // If the tree cannot be opened, the result reports 0 accepted and 0 rejected.
        val root: DocumentFile = DocumentFile.fromTreeUri(appContext, treeUri)
            ?: return MusicUploadSelectionResult(0, 0, "Android no pudo abrir esa carpeta.")
        val uris: MutableList<Uri> = mutableListOf()
        val queue: ArrayDeque<DocumentFile> = ArrayDeque()
        queue.add(root)
        var failedFolders: Int = 0

        // Breadth-first walk; unreadable folders are counted and skipped.
        while (queue.isNotEmpty()) {
            val folder: DocumentFile = queue.removeFirst()
            // If listing throws, the folder counts as failed and is treated as empty, and the walk
            // goes on.
            val children: Array<DocumentFile> = runCatching { folder.listFiles() }.getOrElse {
                failedFolders += 1
                emptyArray()
            }
            children.forEach { child: DocumentFile ->
                when {
                    // Files of any type are collected; enqueueSelected rejects non-audio ones.
                    // Entries that are neither directory nor file are skipped.
                    child.isDirectory -> queue.addLast(child)
                    child.isFile -> uris.add(child.uri)
                }
            }
        }

        val result: MusicUploadSelectionResult = enqueueSelected(appContext, uris, baseUrl, username, visibility)
        return if (failedFolders > 0) {
            // For example, this appends " 1 subcarpeta(s) no se pudieron leer." to the message.
            result.copy(message = "${result.message} $failedFolders subcarpeta(s) no se pudieron leer.")
        } else {
            result
        }
    }

    /**
     * Returns the display name and size, or null when no name can be found. The size stays -1 when
     * unknown, and enqueueSelected rejects that.
     */
    private fun queryMetadata(context: Context, uri: Uri): Pair<String, Long>? {
        val projection: Array<String> = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        var name: String = ""
        var size: Long = -1L
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor: Cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex: Int = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (nameIndex >= 0) {
                    // orEmpty covers a null value in the name column.
                    name = cursor.getString(nameIndex).orEmpty().trim()
                }
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex)
                }
            }
        }

        // Fall back to the descriptor length when the provider reports no size.
        if (size <= 0L) {
            // A thrown exception or a null descriptor yields -1. The descriptor can also report
            // AssetFileDescriptor.UNKNOWN_LENGTH, which is -1.
            size = runCatching {
                context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
                    descriptor.length
                }
            }.getOrNull() ?: -1L
        }
        if (name.isBlank()) {
            // For example, a segment "primary:Music/song.mp3" yields "song.mp3".
            name = uri.lastPathSegment.orEmpty().substringAfterLast('/').trim()
        }
        return if (name.isBlank()) null else name to size
    }

    internal fun isSupportedAudio(filename: String): Boolean {
        // Uses the text after the last dot, lowercased, so "Song.MP3" gives "mp3"; a name with no
        // dot gives "" and is unsupported.
        val extension: String = filename.substringAfterLast('.', "").lowercase(Locale.ROOT)
        return extension in setOf("aac", "flac", "m4a", "mp3", "mp4", "ogg", "opus", "wav", "webm")
    }
}
