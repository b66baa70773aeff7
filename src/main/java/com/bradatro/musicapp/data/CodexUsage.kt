/*
 * Holds token counts for one usage record as Long values defaulting to zero; totalTokens is
 * stored, not computed from the others.
 */
package com.bradatro.musicapp.data

data class CodexUsage(
    val inputTokens: Long = 0,
    val cachedInputTokens: Long = 0,
    val outputTokens: Long = 0,
    val totalTokens: Long = 0,
)
