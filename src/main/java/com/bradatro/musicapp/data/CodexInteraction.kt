/*
 * Carries an interaction's kind, title, text and output strings plus a usage record that defaults
 * to null.
 */
package com.bradatro.musicapp.data

data class CodexInteraction(
    val kind: String = "",
    val title: String = "",
    val text: String = "",
    val output: String = "",
    val usage: CodexUsage? = null,
)
