/*
 * Submits the finish dialog: it logs a confirmation event, then passes on the trimmed comment, a
 * log snapshot and only those attachments whose include flag is set.
 */
package com.bradatro.musicapp.bugreport

import androidx.compose.runtime.MutableState
import java.io.File

internal class FinishDialogSubmitAction(
    private val onSubmit: (String, String, File?, File?) -> Unit,
    private val screenshot: File?,
    private val video: File?,
    private val comment: MutableState<String>,
    private val includeScreenshot: MutableState<Boolean>,
    private val includeVideo: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Logs the untrimmed length, so a comment of "  hi " records 5 even though only 2
        // characters are sent.
        BugReportLog.event("report", "submit_confirmed", mapOf("comment_chars" to comment.value.length.toString()))
        onSubmit(
            comment.value.trim(),
            BugReportLog.snapshot(),
            if (this.includeScreenshot.value) screenshot else null,
            if (this.includeVideo.value) video else null,
        )
    }
}
