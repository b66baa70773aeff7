/*
 * Immutable value grouping the current track id, the manual, automatic and history track lists,
 * saving status, optional feedback text, jam sharing details and the queued library ids.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

/**
 * Every field has a default, so QueueUiState() gives empty lists, no current track, no feedback
 * and all flags false.
 */
data class QueueUiState(
    val currentId: String? = null,
    val manual: List<MusicTrack> = emptyList(),
    val manualItemIds: List<String> = emptyList(),
    val auto: List<MusicTrack> = emptyList(),
    val history: List<MusicTrack> = emptyList(),
    val saving: Boolean = false,
    val feedback: String? = null,
    val sharedByJam: Boolean = false,
    val jamMasterUsername: String = "",
    val isJamMaster: Boolean = false,
    val libraryQueuedIds: Set<String> = emptySet()
)
