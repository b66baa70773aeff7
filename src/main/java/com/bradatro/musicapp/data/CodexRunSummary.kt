/*
 * Holds one run's metadata, token usage, counts and per-song reviews as an immutable value, with
 * every property defaulting to empty or zero.
 */
package com.bradatro.musicapp.data

data class CodexRunSummary(
    val runId: String = "",
    val reviewedAt: String = "",
    val model: String = "",
    val durationSeconds: Double = 0.0,
    val usage: CodexUsage = CodexUsage(),
    val trackCount: Int = 0,
    val proposalCount: Int = 0,
    val songs: List<CodexSongReview> = emptyList(),
)
