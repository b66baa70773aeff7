/*
 * Describes one song's review: a decision with a confidence, classifications before and after, a
 * rationale and supporting sources.
 */
package com.bradatro.musicapp.data

data class CodexSongReview(
    val artist: String = "",
    val title: String = "",
    val decision: String = "",
    val confidence: Double = 0.0,
    val before: CodexClassification = CodexClassification(),
    val after: CodexClassification = CodexClassification(),
    val rationale: String = "",
    val sources: List<CodexSource> = emptyList(),
)
