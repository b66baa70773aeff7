/*
 * Pairs a date string with a token total, defaulting to empty and zero.
 */
package com.bradatro.musicapp.data

data class CodexDailyUsage(
    val date: String = "",
    val totalTokens: Long = 0L,
)
