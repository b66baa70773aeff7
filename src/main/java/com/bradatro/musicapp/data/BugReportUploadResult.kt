/*
 * Holds a report identifier and a message for an upload result.
 */
package com.bradatro.musicapp.data

data class BugReportUploadResult(
    val reportId: String,
    val message: String
)
