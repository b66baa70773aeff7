/*
 * Immutable state of a bug-report session; the defaults describe an idle session with no captures.
 */
package com.bradatro.musicapp.bugreport

data class BugReportSessionState(
    val active: Boolean = false,
    val startedAtMs: Long = 0L,
    val screenshotPath: String? = null,
    val videoPath: String? = null,
    val capturingScreenshot: Boolean = false,
    val message: String? = null,
    val error: String? = null,
)
