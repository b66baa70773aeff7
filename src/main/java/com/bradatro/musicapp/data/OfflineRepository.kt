/*
 * Keeps an index of downloaded tracks that maps each track id to an audio and/or video location
 * with sizes and a timestamp, and manages the files behind it. The index lives in a private JSON
 * file and is mirrored to a shared copy in the public Downloads folder. The shared copy is read
 * back when the private one is missing or empty, and writeEntries updates both. Downloads stream
 * over HTTP into a MediaStore Downloads row or, on the other branch, into a public folder that
 * needs a storage permission. Loading drops entries whose files are gone, and migrateLegacyEntries
 * moves app-private files into MediaStore.
 */
package com.bradatro.musicapp.data

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Re-keys an entry from previousId to newId. It returns the very same map instance when nothing
 * applies (a blank id, equal ids or an absent previousId), so callers can detect a no-op by
 * identity. If newId already has an entry, that entry's paths win and the old entry only fills the
 * gaps; each size follows the path that was kept, and updatedAt takes the later value. Example:
 * target has audio only and old has video only, so the result has both.
 */
internal fun migrateOfflineEntryId(
    entries: Map<String, OfflineEntry>,
    previousId: String,
    newId: String
): Map<String, OfflineEntry> {
    if (previousId.isBlank() || newId.isBlank() || previousId == newId) return entries
    val oldEntry = entries[previousId] ?: return entries
    // The copy keeps key order: a fresh newId is appended at the end, while an existing newId
    // keeps its place.
    val next = LinkedHashMap(entries)
    next.remove(previousId)
    val existing = next[newId]
    next[newId] = if (existing == null) {
        oldEntry.copy(id = newId)
    } else {
        existing.copy(
            id = newId,
            audioPath = existing.audioPath ?: oldEntry.audioPath,
            videoPath = existing.videoPath ?: oldEntry.videoPath,
            audioSize = if (existing.audioPath != null) existing.audioSize else oldEntry.audioSize,
            videoSize = if (existing.videoPath != null) existing.videoSize else oldEntry.videoSize,
            updatedAt = maxOf(existing.updatedAt, oldEntry.updatedAt)
        )
    }
    return next
}

class OfflineRepository(private val context: Context) {
    /**
     * Private index; its shared mirror is named INDEX_FILE_NAME instead.
     */
    private val indexFile = File(context.filesDir, "offline_index.json")
    private val resolver: ContentResolver = context.contentResolver
    /**
     * Ends with a slash so that the RELATIVE_PATH value inserted and the value compared in
     * findSharedIndexUri have the same form.
     */
    private val relativePath = withTrailingSlash("${Environment.DIRECTORY_DOWNLOADS}/$DOWNLOADS_FOLDER_NAME")

    /**
     * Returns the current index, cleaned of entries whose files are gone, and keeps the private
     * file in sync. With no private file, the shared copy is taken as parsed and copied into it.
     * Any exception while reading, cleaning or writing yields an empty map.
     */
    fun loadEntries(): Map<String, OfflineEntry> {
        if (!indexFile.exists()) {
            val shared = readSharedIndex()
            if (shared.isNotEmpty()) {
                writeEntries(shared)
            }
            return shared
        }
        return runCatching {
            val raw = indexFile.readText()
            val parsed = cleanEntries(OfflineIndexCodec.parseIndex(raw))
            // Persists the pruned index, which also overwrites the shared copy through
            // writeEntries.
            if (parsed.changed) {
                writeEntries(parsed.entries)
            }
            val entries = parsed.entries
            // If nothing survives cleaning, the shared copy is tried before giving up, and its
            // entries are returned without an existence check.
            if (entries.isEmpty()) {
                val shared = readSharedIndex()
                if (shared.isNotEmpty()) {
                    writeEntries(shared)
                    return@runCatching shared
                }
            }
            entries
        }.getOrDefault(emptyMap())
    }

    /**
     * Runs on the IO dispatcher and returns the input unchanged unless the scoped-download branch
     * applies. Each audio or video path under filesDir is copied into a Downloads row and replaced
     * by its content URI; a failed copy keeps the old path. The index is rewritten only if at
     * least one file moved, and the result is keyed by each entry's id.
     */
    suspend fun migrateLegacyEntries(entries: Map<String, OfflineEntry>): Map<String, OfflineEntry> = withContext(Dispatchers.IO) {
        if (entries.isEmpty()) return@withContext entries
        if (!supportsScopedDownloads()) return@withContext entries
        var changed = false
        val updated = mutableMapOf<String, OfflineEntry>()
        for (entry in entries.values) {
            var audioPath = entry.audioPath
            var videoPath = entry.videoPath
            if (audioPath != null && isInternalPath(audioPath)) {
                val migrated = migrateFileToMediaStore(audioPath, audioOnly = true)
                if (migrated != null) {
                    audioPath = migrated.first
                    changed = true
                }
            }
            if (videoPath != null && isInternalPath(videoPath)) {
                val migrated = migrateFileToMediaStore(videoPath, audioOnly = false)
                if (migrated != null) {
                    videoPath = migrated.first
                    changed = true
                }
            }
            val audioSize = if (audioPath == null) 0L else entry.audioSize
            val videoSize = if (videoPath == null) 0L else entry.videoSize
            updated[entry.id] = entry.copy(
                audioPath = audioPath,
                videoPath = videoPath,
                audioSize = audioSize,
                videoSize = videoSize,
            )
        }
        if (changed) {
            writeEntries(updated)
        }
        updated
    }

    /**
     * Downloads one kind of media for a track and records it, leaving the other kind's path and
     * size as they were. Audio-only uses audioUrl, falling back to url when it is blank; video
     * uses url. A blank URL throws IllegalArgumentException, and network or storage errors
     * propagate to the caller.
     */
    suspend fun download(track: MusicTrack, audioOnly: Boolean): OfflineEntry = withContext(Dispatchers.IO) {
        val url = if (audioOnly) track.audioUrl.ifBlank { track.url } else track.url
        if (url.isBlank()) {
            throw IllegalArgumentException("URL vacia para descarga")
        }
        Log.i("MSO", "offlineRepo.download id=${track.id} audioOnly=$audioOnly url=$url")

        val entries = loadEntries().toMutableMap()
        val existing = entries[track.id]

        // The previous file of the same kind is deleted before the new download begins; the index
        // itself is rewritten only after the download returns.
        if (audioOnly) {
            existing?.audioPath?.let { deletePath(it) }
        } else {
            existing?.videoPath?.let { deletePath(it) }
        }

        val output = if (supportsScopedDownloads()) {
            Log.i("MSO", "offlineRepo.download using MediaStore relPath=$relativePath")
            downloadToMediaStore(track, url, audioOnly)
        } else {
            downloadToLegacyStorage(track, url, audioOnly)
        }

        val path = output.first
        val size = output.second
        // Every branch stamps the current time; a new entry sets only the downloaded kind's path
        // and size.
        val entry = if (audioOnly) {
            if (existing == null) {
                OfflineEntry(track.id, audioPath = path, audioSize = size, updatedAt = System.currentTimeMillis())
            } else {
                existing.copy(audioPath = path, audioSize = size, updatedAt = System.currentTimeMillis())
            }
        } else {
            if (existing == null) {
                OfflineEntry(track.id, videoPath = path, videoSize = size, updatedAt = System.currentTimeMillis())
            } else {
                existing.copy(videoPath = path, videoSize = size, updatedAt = System.currentTimeMillis())
            }
        }
        entries[track.id] = entry
        writeEntries(entries)
        entry
    }

    /**
     * Removes a track and deletes its files on a best-effort basis. An unknown id returns the
     * loaded map without writing anything.
     */
    fun deleteEntry(trackId: String): Map<String, OfflineEntry> {
        val entries = loadEntries().toMutableMap()
        val entry = entries.remove(trackId) ?: return entries
        entry.audioPath?.let { deletePath(it) }
        entry.videoPath?.let { deletePath(it) }
        writeEntries(entries)
        return entries
    }

    /**
     * Relies on migrateOfflineEntryId returning the same instance for a no-op, so the !== check
     * skips the write when nothing was re-keyed.
     */
    fun migrateEntryId(previousId: String, newId: String): Map<String, OfflineEntry> {
        val entries = loadEntries()
        val updated = migrateOfflineEntryId(entries, previousId, newId)
        if (updated !== entries) {
            writeEntries(updated)
        }
        return updated
    }

    /**
     * Pairs the pruned map with a flag telling loadEntries whether it differs from what was read.
     */
    private data class CleanResult(
        val entries: Map<String, OfflineEntry>,
        val changed: Boolean,
    )

    private fun cleanEntries(entries: Map<String, OfflineEntry>): CleanResult {
        val cleaned = linkedMapOf<String, OfflineEntry>()
        var changed = false
        for (entry in entries.values) {
            val audioPath = entry.audioPath?.takeIf { isValidPath(it) }
            val videoPath = entry.videoPath?.takeIf { isValidPath(it) }
            if (audioPath == null && videoPath == null) {
                changed = true
                continue
            }
            if (audioPath != entry.audioPath || videoPath != entry.videoPath) {
                changed = true
            }
            val audioSize = if (audioPath == null) 0L else entry.audioSize
            val videoSize = if (videoPath == null) 0L else entry.videoSize
            cleaned[entry.id] = entry.copy(
                audioPath = audioPath,
                videoPath = videoPath,
                audioSize = audioSize,
                videoSize = videoSize,
            )
        }
        return CleanResult(cleaned, changed)
    }

    private fun isValidPath(path: String): Boolean {
        return if (path.startsWith("content://")) {
            canOpenUri(path)
        } else {
            File(path.removePrefix("file://")).exists()
        }
    }

    private fun canOpenUri(path: String): Boolean {
        val uri = Uri.parse(path)
        return try {
            resolver.openFileDescriptor(uri, "r")?.use { true } ?: false
        } catch (_: SecurityException) {
            // A denied provider still counts as an existing entry.
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Inserts a Downloads row first, pending on Q and later, then streams the body into it in 8
     * KiB chunks while counting bytes. On any failure the row is deleted and the exception is
     * rethrown. The finally block clears the pending flag in every outcome, and any failure of
     * that update is swallowed. Returns the row's URI string and the byte count.
     */
    private fun downloadToMediaStore(track: MusicTrack, url: String, audioOnly: Boolean): Pair<String, Long> {
        val fileName = safeFileName(track, url, audioOnly)
        val mimeType = mimeTypeFromUrl(url, audioOnly)
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("No se pudo crear el archivo en Descargas")
        var totalBytes = 0L
        try {
            val request = Request.Builder().url(url).get().build()
            SessionStore.client.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) {
                    throw IllegalStateException("Error descargando: ${resp.code}")
                }
                val body = resp.body ?: throw IllegalStateException("Descarga sin cuerpo")
                body.byteStream().use { input ->
                    resolver.openOutputStream(uri)?.use { out ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read <= 0) break
                            out.write(buffer, 0, read)
                            totalBytes += read.toLong()
                        }
                    } ?: throw IllegalStateException("No se pudo abrir destino")
                }
            }
        } catch (e: Exception) {
            // Deletion is best-effort so that the original exception is what reaches the caller.
            runCatching { resolver.delete(uri, null, null) }
            throw e
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val done = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
                runCatching { resolver.update(uri, done, null, null) }
            }
        }
        return uri.toString() to totalBytes
    }

    /**
     * Copies an app-private file into a new Downloads row under the same display name. Returns
     * null if the source is missing, the row cannot be inserted or the copy throws. The source is
     * deleted only once the copy has succeeded.
     */
    private fun migrateFileToMediaStore(path: String, audioOnly: Boolean): Pair<String, Long>? {
        val file = File(path.removePrefix("file://"))
        if (!file.exists()) return null
        // A file name works here because mimeTypeFromUrl only looks at the text after the last
        // dot.
        val mimeType = mimeTypeFromUrl(file.name, audioOnly)
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return null
        var ok = false
        try {
            file.inputStream().use { input ->
                resolver.openOutputStream(uri)?.use { out ->
                    input.copyTo(out)
                    ok = true
                }
            }
        } catch (_: Exception) {
            ok = false
            runCatching { resolver.delete(uri, null, null) }
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val done = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
                runCatching { resolver.update(uri, done, null, null) }
            }
        }
        if (!ok) return null
        runCatching { file.delete() }
        return uri.toString() to file.length()
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE and throws IllegalStateException without it; writes into the
     * public Downloads subfolder and returns the absolute path with the streamed byte count.
     */
    private fun downloadToLegacyStorage(track: MusicTrack, url: String, audioOnly: Boolean): Pair<String, Long> {
        val granted = ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            throw IllegalStateException("Permiso de almacenamiento requerido para descargar")
        }
        val dir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            DOWNLOADS_FOLDER_NAME,
        )
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val fileName = safeFileName(track, url, audioOnly)
        // The name depends only on the track's title, its id and the URL extension, so a repeat
        // download targets the same file.
        val file = File(dir, fileName)
        val request = Request.Builder().url(url).get().build()
        var totalBytes = 0L
        SessionStore.client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) {
                throw IllegalStateException("Error descargando: ${resp.code}")
            }
            val body = resp.body ?: throw IllegalStateException("Descarga sin cuerpo")
            body.byteStream().use { input ->
                file.outputStream().use { out ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read <= 0) break
                        out.write(buffer, 0, read)
                        totalBytes += read.toLong()
                    }
                }
            }
        }
        // Asks the media scanner to index the new file; no completion callback is passed.
        MediaScannerConnection.scanFile(
            context,
            arrayOf(file.absolutePath),
            arrayOf(mimeTypeFromUrl(url, audioOnly)),
            null,
        )
        return file.absolutePath to totalBytes
    }

    private fun deletePath(path: String) {
        if (path.startsWith("content://")) {
            runCatching { resolver.delete(Uri.parse(path), null, null) }
            return
        }
        val filePath = path.removePrefix("file://")
        runCatching { File(filePath).delete() }
    }

    /**
     * The private file is written first, and an exception there stops before the shared copy is
     * touched.
     */
    private fun writeEntries(entries: Map<String, OfflineEntry>) {
        val raw = OfflineIndexCodec.encodeIndex(entries)
        indexFile.writeText(raw)
        writeSharedIndex(raw)
    }

    /**
     * Uses MediaStore on Q and later and the public folder otherwise; a missing or unreadable copy
     * parses to an empty map.
     */
    private fun readSharedIndex(): Map<String, OfflineEntry> {
        val raw = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            readSharedIndexFromMediaStore()
        } else {
            readSharedIndexFromLegacy()
        }
        return OfflineIndexCodec.parseIndex(raw)
    }

    private fun writeSharedIndex(payload: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            writeSharedIndexToMediaStore(payload)
        } else {
            writeSharedIndexToLegacy(payload)
        }
    }

    private fun readSharedIndexFromLegacy(): String? {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOWNLOADS_FOLDER_NAME)
        val file = File(dir, INDEX_FILE_NAME)
        if (!file.exists()) return null
        return runCatching { file.readText() }.getOrNull()
    }

    private fun writeSharedIndexToLegacy(payload: String) {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOWNLOADS_FOLDER_NAME)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, INDEX_FILE_NAME)
        runCatching { file.writeText(payload) }
    }

    private fun readSharedIndexFromMediaStore(): String? {
        val uri = findSharedIndexUri() ?: return null
        return runCatching {
            resolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
        }.getOrNull()
    }

    /**
     * Reuses the existing shared row if one is found and otherwise inserts one; if neither works,
     * the write is skipped without error.
     */
    private fun writeSharedIndexToMediaStore(payload: String) {
        val uri = findSharedIndexUri() ?: createSharedIndexUri() ?: return
        runCatching {
            resolver.openOutputStream(uri, "w")?.bufferedWriter()?.use { writer ->
                writer.write(payload)
            }
        }
        // Clears the pending flag set by createSharedIndexUri; it runs for reused rows too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val done = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
            runCatching { resolver.update(uri, done, null, null) }
        }
    }

    /**
     * Inserts into the generic Files collection rather than Downloads, and leaves the row pending
     * until writeSharedIndexToMediaStore clears it.
     */
    private fun createSharedIndexUri(): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, INDEX_FILE_NAME)
            put(MediaStore.MediaColumns.MIME_TYPE, "application/json")
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }
        return resolver.insert(MediaStore.Files.getContentUri("external"), values)
    }

    /**
     * Matches on folder and display name and takes the first row. Before Q it returns null, and
     * the legacy file is used instead.
     */
    private fun findSharedIndexUri(): Uri? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
        val collection = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(MediaStore.MediaColumns._ID)
        val selection = "${MediaStore.MediaColumns.RELATIVE_PATH}=? AND ${MediaStore.MediaColumns.DISPLAY_NAME}=?"
        val args = arrayOf(relativePath, INDEX_FILE_NAME)
        resolver.query(collection, projection, selection, args, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                return ContentUris.withAppendedId(collection, id)
            }
        }
        return null
    }

    /**
     * Lowercases the title (or the name, or "mso_track"), turns every character outside a-z, 0-9,
     * '.', '_' and '-' into '_', and cuts it to 70 characters. It then appends the id's hashCode
     * as unsigned hex. Example: title "Hola Mundo!" with id "a" (hash 97, hex "61") and an .mp3
     * URL gives "hola_mundo__61.mp3".
     */
    private fun safeFileName(track: MusicTrack, url: String, audioOnly: Boolean): String {
        val title = track.displayTitle.ifBlank { track.name }.ifBlank { "mso_track" }
        val base = title.lowercase(Locale.getDefault()).replace(Regex("[^a-z0-9._-]"), "_")
        val id = track.id.hashCode().toUInt().toString(16)
        val ext = extensionFromUrl(url) ?: if (audioOnly) "mp3" else "mp4"
        return "${base.take(70)}_$id.$ext"
    }

    private fun extensionFromUrl(url: String): String? {
        val clean = url.substringBefore('?')
        val idx = clean.lastIndexOf('.')
        if (idx == -1) return null
        val ext = clean.substring(idx + 1)
        return if (ext.length in 2..6) ext else null
    }

    /**
     * Looks up the lowercased extension in the platform table; with no extension or no match it
     * falls back to audio/mpeg or video/mp4.
     */
    private fun mimeTypeFromUrl(url: String, audioOnly: Boolean): String {
        val ext = extensionFromUrl(url)
        val mime = ext?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.lowercase()) }
        if (!mime.isNullOrBlank()) return mime
        return if (audioOnly) "audio/mpeg" else "video/mp4"
    }

    private fun isInternalPath(path: String): Boolean {
        if (path.startsWith("content://")) return false
        val raw = path.removePrefix("file://")
        return raw.startsWith(context.filesDir.absolutePath)
    }

    private fun withTrailingSlash(path: String): String {
        return if (path.endsWith("/")) path else "$path/"
    }

    /**
     * INDEX_FILE_NAME names the shared copy, and DOWNLOADS_FOLDER_NAME names the Downloads
     * subfolder used by both storage branches.
     */
    companion object {
        const val INDEX_FILE_NAME = "mso_offline_index.json"
        const val DOWNLOADS_FOLDER_NAME = "MSO Music"
        const val DOWNLOADS_LABEL = "Descargas/$DOWNLOADS_FOLDER_NAME"
    }
}
