/*
 * Immutable import outcome: a success flag, job id, and where the file landed.
 */
package com.bradatro.musicapp.data

data class MusicImportResult(
    val ok: Boolean,
    val jobId: String,
    val scope: String,
    val path: String,
    val filename: String,
    val source: String,
)
