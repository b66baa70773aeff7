/*
 * Renders the background download queue card as a lazy-grid item from state captured at
 * construction. The status line depends on whether online downloads are in flight, and the
 * open-history callback is remembered per callback-and-state pair.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SimpleLibraryDownloadQueueItem(
    private val backgroundDownloadQueue: List<BackgroundDownloadQueueItem>,
    private val onlineDownloadingUrls: Set<String>,
    private val onlineSearchStatus: String,
    private val onLoadDownloadHistory: (Boolean) -> Unit,
    private val showDownloadHistory: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        BackgroundDownloadQueueCard(
            items = backgroundDownloadQueue,
            status = if (onlineDownloadingUrls.isNotEmpty()) {
                // Used only when onlineDownloadingUrls is non-empty; an empty set shows the fixed
                // server message instead.
                onlineSearchStatus
            } else {
                "Progreso actualizado desde el servidor."
            },
            onOpenFullHistory = remember(onLoadDownloadHistory, showDownloadHistory) {
                {
                    onLoadDownloadHistory(false)
                    setShowDownloadHistory(showDownloadHistory, true)
                }
            }
        )
    }
}
