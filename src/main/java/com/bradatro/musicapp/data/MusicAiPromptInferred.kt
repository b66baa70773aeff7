/*
 * Defaults are empty strings, empty lists and zero targetMinutes, so a no-argument call yields the
 * all-empty value MusicAiGeneratedPlaylist uses by default.
 */
package com.bradatro.musicapp.data

data class MusicAiPromptInferred(
    val energy: String = "",
    val moods: List<String> = emptyList(),
    val contexts: List<String> = emptyList(),
    val genres: List<String> = emptyList(),
    val excludedGenres: List<String> = emptyList(),
    val vocalType: String = "",
    val targetMinutes: Int = 0,
)
