/*
 * Builds the online-search list item by reading the online search fields from AppUiState. It hands
 * them to OnlineSearchResultsCard along with the library index and the preview and download
 * callbacks.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.data.MusicInternetItem

@Composable
internal fun LazyItemScope.OnlineSearchItem(
    state: AppUiState,
    onlineLibraryIndex: OnlineLibraryIndex,
    onPreviewOnlineTrack: (MusicInternetItem) -> Unit,
    onDownloadOnlineTrack: (MusicInternetItem) -> Unit,
) {
    // emptyQuery falls back to the trimmed main query only when onlineSearchQuery is blank. For
    // example, "" with query " rock " gives "rock".
    OnlineSearchResultsCard(
        emptyQuery = state.onlineSearchQuery.ifBlank { state.query.trim() },
        onlineSearchLoading = state.onlineSearchLoading,
        onlineSearchResults = state.onlineSearchResults,
        onlineSearchError = state.onlineSearchError,
        onlineSearchStatus = state.onlineSearchStatus,
        onlineDownloadingUrls = state.onlineDownloadingUrls,
        onlineLibraryIndex = onlineLibraryIndex,
        onPreviewOnlineTrack = onPreviewOnlineTrack,
        onDownloadOnlineTrack = onDownloadOnlineTrack
    )
}
