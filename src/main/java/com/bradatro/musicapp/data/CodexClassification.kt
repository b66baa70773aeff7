/*
 * Bundles a primary genre, secondary genres, tags, moods, contexts and energy; with no arguments
 * the genre is "other" and the rest empty.
 */
package com.bradatro.musicapp.data

data class CodexClassification(
    val primaryGenre: String = "other",
    val secondaryGenres: List<String> = emptyList(),
    val tags: List<String> = emptyList(),
    val moods: List<String> = emptyList(),
    val contexts: List<String> = emptyList(),
    val energy: String = "",
)
