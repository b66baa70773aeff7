/*
 * Immutable snapshot of a recording's status, start time, output path and error.
 */
package com.bradatro.musicapp.bugreport

data class BugRecordingState(
    val status: BugRecordingStatus = BugRecordingStatus.Idle,
    val startedAtElapsedMs: Long = 0L,
    val outputPath: String? = null,
    val error: String? = null,
)
