/*
 * Renders each download history entry as a DownloadHistoryRow in a lazy list, and passes every row
 * the all-users flag and deleting-item id from the same history state.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import com.bradatro.musicapp.data.MusicDownloadHistoryItem

internal class DownloadHistoryLazyListContent(
    private val history: DownloadHistoryUiState,
    private val onRetry: (MusicDownloadHistoryItem) -> Unit,
    private val onDismiss: () -> Unit,
    private val onDelete: (MusicDownloadHistoryItem) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val items = history.items
        // Keying rows by item id keeps each row's remembered lambdas with its entry when the list
        // changes; ids must be unique, since a lazy list rejects duplicate keys.
        scope.items(
            count = items.size,
            key = { index -> items[index].id }
        ) { index ->
            val item = items[index]
            val showAllUsers = history.showingAllUsers
            val deletingItemId = history.deletingItemId
            DownloadHistoryRow(
                item = item,
                showAllUsers = showAllUsers,
                isDeleting = deletingItemId == item.id,
                onRetry = remember(onRetry, item, onDismiss) {
                    {
                        onRetry(item)
                        onDismiss()
                    }
                },
                onDelete = remember(onDelete, item) { { onDelete(item) } }
            )
        }
    }
}
