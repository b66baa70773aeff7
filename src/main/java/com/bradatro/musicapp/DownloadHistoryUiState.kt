/*
 * Immutable state for a download history list, with loading, scope, pending deletion, message and
 * error fields, defaulting to empty and idle.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicDownloadHistoryItem

data class DownloadHistoryUiState(
    val items: List<MusicDownloadHistoryItem> = emptyList(),
    val loading: Boolean = false,
    val showingAllUsers: Boolean = false,
    val deletingItemId: Long? = null,
    val message: String? = null,
    val error: String? = null
)
