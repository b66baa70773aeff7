/*
 * Renders the online search result tile for one grid index. It reads the item from the list and
 * derives a download key from it. That key drives the downloading flag and the progress lookup.
 * The mutable state holders are read during composition and passed on to the click handler, which
 * may update them.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.bradatro.musicapp.data.MusicInternetItem

internal class SimpleLibraryOnlineResultContent(
    private val libraryItems: List<MusicInternetItem>,
    private val libraryViewMode: LibraryViewMode,
    private val libraryGridSize: LibraryGridSize,
    private val onlineDownloadingUrls: Set<String>,
    private val onlineDownloadProgress: Map<String, OnlineDownloadProgress>,
    private val onlineCoverLabelsVisible: MutableState<Boolean>,
    private val baseOnlineLibraryIndex: State<OnlineLibraryIndex>,
    private val clearInternetLinkRequest: () -> Unit,
    private val resolveSharedMedia: (String) -> Unit,
    private val directLinkDialogVisible: MutableState<Boolean>,
    private val directLinkInput: MutableState<String>,
    private val onlineDownloadDestinationItem: MutableState<MusicInternetItem?>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, page: Int) { val item = libraryItems[page]
        val sourceId = internetSourceIdentity(item)
        // A blank source identity falls back to the trimmed webpage URL, so "  abc  " becomes
        // "abc". The download set and progress map must use the same key for the tile to show its
        // state.
        val downloadKey = sourceId.ifBlank { item.webpageUrl.trim() }
        OnlineSearchResultTile(
            item = item,
            viewMode = libraryViewMode,
            gridSize = libraryGridSize,
            showCoverLabels = onlineCoverLabelsVisible.value,
            isDownloading = downloadKey in onlineDownloadingUrls,
            isSaved = isOnlineItemInLibrary(item, baseOnlineLibraryIndex.value),
            downloadProgress = onlineDownloadProgress[downloadKey],
            onActionClick = {
                handleInternetResultAction(
                    item = item,
                    downloadingUrls = onlineDownloadingUrls,
                    clearInternetLinkRequest = clearInternetLinkRequest,
                    resolveSharedMedia = resolveSharedMedia,
                    directLinkDialogVisible = directLinkDialogVisible,
                    directLinkInput = directLinkInput,
                    downloadDestinationItem = onlineDownloadDestinationItem,
                )
            },
        ) }
}
