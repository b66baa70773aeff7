package com.bradatro.musicapp.bugreport

import androidx.activity.ComponentActivity
import java.io.File
import kotlinx.coroutines.delay

internal suspend fun hideAndCaptureScreenshot(
    activity: ComponentActivity,
    output: File,
    setHidden: (Boolean) -> Unit,
) {
    // Hide the panel and wait briefly so it is not part of the capture.
    setHidden(true)
    // Gives the hidden state time to recompose before the frame is grabbed.
    delay(120L)
    captureBugReportScreenshot(activity, output)
        .onSuccess { BugReportSessionStore.screenshotReady(it) }
        .onFailure { error ->
            BugReportLog.event("capture", "screenshot_error", mapOf("type" to error.javaClass.simpleName))
            BugReportSessionStore.screenshotFailed("No se pudo hacer la captura.")
        }
    // Restored after both success and failure.
    setHidden(false)
}
