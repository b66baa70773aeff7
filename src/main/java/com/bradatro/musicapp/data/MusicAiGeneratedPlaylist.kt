/*
 * Bundles a list of track references with a MusicAiPromptInferred value, counts and text fields.
 */
package com.bradatro.musicapp.data

/**
 * Every field has a default, so a no-argument call yields empty lists and strings, zeros and a
 * null playlistUrl.
 */
data class MusicAiGeneratedPlaylist(
    val tracks: List<MusicAiTrackRef> = emptyList(),
    val inferred: MusicAiPromptInferred = MusicAiPromptInferred(),
    val estimatedMinutes: Double = 0.0,
    val totalCandidates: Int = 0,
    val selectionMode: String = "",
    val assistantReply: String = "",
    val interpretationProvider: String = "",
    val interpretationModel: String = "",
    val playlistUrl: String? = null,
    val status: String = "",
)
