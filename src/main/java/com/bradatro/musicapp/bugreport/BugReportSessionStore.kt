/*
 * Tracks one bug-report capture session as a single observable state value and owns a per-session
 * directory under the app cache. begin wipes any earlier session, creates a directory named after
 * the start time and starts the technical log. prepareScreenshot and prepareVideo then hand out
 * target files in that directory while a session is active. Callers report outcomes through the
 * ready, failed and denied methods, which update the state messages and log events. discard
 * deletes the recorded artifacts and the directory, resets the state and stops the log.
 */
package com.bradatro.musicapp.bugreport

import android.content.Context
import android.os.Build
import com.bradatro.musicapp.BuildConfig
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Keeps the current bug-report capture session and its temporary artifacts.
 */
object BugReportSessionStore {
    private const val ROOT_DIR = "bug_reports"

    /**
     * Holds the whole session. update applies each copy atomically, so concurrent callers don't
     * overwrite each other's fields.
     */
    private val _state = MutableStateFlow(BugReportSessionState())
    val state: StateFlow<BugReportSessionState> = _state.asStateFlow()

    fun begin(context: Context) {
        // Clears any earlier session first, so its files and log don't carry over into the new
        // one.
        discard(context)
        val startedAt = System.currentTimeMillis()
        val dir = File(File(context.cacheDir, ROOT_DIR), "session_$startedAt")
        // mkdirs returns false when the directory already exists, so the isDirectory check keeps
        // an existing folder from counting as a failure.
        if (!dir.mkdirs() && !dir.isDirectory) {
            _state.value = BugReportSessionState(
                error = "No se pudo preparar el reporte."
            )
            return
        }
        _state.value = BugReportSessionState(
            active = true,
            startedAtMs = startedAt,
            message = "Registro técnico iniciado. Reproduce ahora el problema.",
        )
        BugReportLog.start(
            mapOf(
                "app_version" to "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
                "android_sdk" to Build.VERSION.SDK_INT.toString(),
                "device" to Build.MANUFACTURER + " " + Build.MODEL,
            ),
        )
    }

    fun prepareScreenshot(context: Context): File? {
        val dir = activeSessionDir(context) ?: return null
        val output = File(dir, "screenshot.png")
        // A leftover file from an earlier attempt is removed so the later size check can't pass on
        // stale content. A failing delete is ignored.
        runCatching { if (output.exists()) output.delete() }
        _state.update {
            it.copy(
                capturingScreenshot = true,
                error = null,
                message = "Preparando captura…",
            )
        }
        BugReportLog.event("capture", "screenshot_requested")
        return output
    }

    fun screenshotReady(file: File) {
        // A missing or zero-byte file is treated as a failed capture rather than a ready one.
        if (file.isFile && file.length() > 0L) {
            _state.update {
                it.copy(
                    screenshotPath = file.absolutePath,
                    capturingScreenshot = false,
                    error = null,
                    message = "Captura lista (${formatBytes(file.length())}).",
                )
            }
            BugReportLog.event("capture", "screenshot_ready", mapOf("bytes" to file.length().toString()))
        } else {
            screenshotFailed("No se pudo guardar la captura.")
        }
    }

    fun screenshotFailed(message: String) {
        _state.update { it.copy(capturingScreenshot = false, error = message, message = null) }
        BugReportLog.event("capture", "screenshot_failed", mapOf("reason" to message))
    }

    fun prepareVideo(context: Context): File? {
        val dir = activeSessionDir(context) ?: return null
        val output = File(dir, "screen_recording.mp4")
        runCatching { if (output.exists()) output.delete() }
        _state.update {
            it.copy(
                error = null,
                message = "Esperando permiso para grabar la pantalla…",
            )
        }
        BugReportLog.event("capture", "video_permission_requested")
        return output
    }

    fun videoReady(file: File) {
        if (file.isFile && file.length() > 0L) {
            _state.update {
                it.copy(
                    videoPath = file.absolutePath,
                    error = null,
                    message = "Vídeo listo (${formatBytes(file.length())}).",
                )
            }
            BugReportLog.event("capture", "video_ready", mapOf("bytes" to file.length().toString()))
        } else {
            videoFailed("La grabación quedó vacía; puedes intentarlo otra vez.")
        }
    }

    /**
     * Only the message changes here, so a video recorded earlier keeps its path.
     */
    fun videoPermissionDenied() {
        _state.update {
            it.copy(
                error = null,
                message = "Grabación cancelada. Puedes enviar captura y registro.",
            )
        }
        BugReportLog.event("capture", "video_permission_denied")
    }

    fun videoFailed(message: String) {
        _state.update { it.copy(error = message, message = null) }
        BugReportLog.event("capture", "video_failed", mapOf("reason" to message))
    }

    fun note(message: String) {
        _state.update { it.copy(error = null, message = message) }
    }

    fun finishRequested() {
        BugReportLog.event("report", "finish_requested")
    }

    /**
     * Returns null when no path was recorded or when the recorded file no longer exists.
     */
    fun screenshotFile(): File? = _state.value.screenshotPath?.let(::File)?.takeIf(File::isFile)

    fun videoFile(): File? = _state.value.videoPath?.let(::File)?.takeIf(File::isFile)

    fun discard(context: Context) {
        val current = _state.value
        listOfNotNull(current.screenshotPath, current.videoPath)
            .map(::File)
            .forEach { file -> safeDelete(context, file) }
        // A non-positive start time yields no directory, so a reset state deletes nothing beyond
        // the artifact paths.
        val sessionDir = current.startedAtMs.takeIf { it > 0L }?.let {
            File(File(context.cacheDir, ROOT_DIR), "session_$it")
        }
        if (sessionDir != null && isInsideRoot(context, sessionDir)) {
            // File.delete removes a directory only when it is empty, which is why the artifacts
            // are deleted before it.
            runCatching { sessionDir.delete() }
        }
        _state.value = BugReportSessionState()
        BugReportLog.stop()
    }

    private fun activeSessionDir(context: Context): File? {
        val current = _state.value
        // Returns null unless a session is active, so capture requests made outside begin and
        // discard get no file.
        if (!current.active || current.startedAtMs <= 0L) return null
        val dir = File(File(context.cacheDir, ROOT_DIR), "session_${current.startedAtMs}")
        if (!isInsideRoot(context, dir)) return null
        // Recreates the directory if it was removed after begin, for example when the cache was
        // cleared.
        if (!dir.exists() && !dir.mkdirs()) return null
        return dir
    }

    private fun safeDelete(context: Context, file: File) {
        if (isInsideRoot(context, file)) {
            runCatching { file.delete() }
        }
    }

    /**
     * Compares canonical paths, so ".." segments can't lead outside the root. Appending the
     * separator makes root /cache/bug_reports reject both /cache/bug_reports2/x and the root
     * itself. Any exception while resolving the paths yields false.
     */
    private fun isInsideRoot(context: Context, file: File): Boolean = runCatching {
        val root = File(context.cacheDir, ROOT_DIR).canonicalFile
        val target = file.canonicalFile
        target.path.startsWith(root.path + File.separator)
    }.getOrDefault(false)
}
