/*
 * Renders the online search section header, passing loading state, error, status, playlist mode
 * and result count unchanged to OnlineSearchSectionHeader.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.data.MusicInternetItem

@Composable
internal fun LazyGridItemScope.OnlineSearchHeaderItem(
    onlineSearchQuery: String,
    onlineSearchPlaylistsEnabled: Boolean,
    onlineSearchLoading: Boolean,
    onlineSearchResults: List<MusicInternetItem>,
    onlineSearchError: String,
    onlineSearchStatus: String,
    query: String
) {
    // A blank online query falls back to the trimmed local query, so a local " rock " shows as
    // "rock".
    OnlineSearchSectionHeader(
        query = onlineSearchQuery.ifBlank { query.trim() },
        playlistsEnabled = onlineSearchPlaylistsEnabled,
        loading = onlineSearchLoading,
        resultsCount = onlineSearchResults.size,
        error = onlineSearchError,
        status = onlineSearchStatus
    )
}
