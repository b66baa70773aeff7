/*
 * Upload state whose defaults mean idle: not uploading, empty id, no message.
 */
package com.bradatro.musicapp

data class BugReportUploadUiState(
    val uploading: Boolean = false,
    val reportId: String = "",
    val message: String? = null,
    val error: String? = null,
)
