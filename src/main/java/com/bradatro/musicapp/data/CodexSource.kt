/*
 * Holds a source's url and title plus a list of supports strings, all defaulting to empty.
 */
package com.bradatro.musicapp.data

data class CodexSource(
    val url: String = "",
    val title: String = "",
    val supports: List<String> = emptyList(),
)
