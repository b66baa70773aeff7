/*
 * Wraps a run summary with its list of interactions and a terminal log string.
 */
package com.bradatro.musicapp.data

data class CodexRunDetail(
    val run: CodexRunSummary = CodexRunSummary(),
    val interactions: List<CodexInteraction> = emptyList(),
    val terminalLog: String = "",
)
