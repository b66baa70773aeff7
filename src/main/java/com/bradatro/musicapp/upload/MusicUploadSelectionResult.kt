/*
 * Accepted and rejected counts plus the message shown after queueing.
 */
package com.bradatro.musicapp.upload

data class MusicUploadSelectionResult(
    val accepted: Int,
    val rejected: Int,
    val message: String,
)
