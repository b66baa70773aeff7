package com.bradatro.musicapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.MusicInternetItem

private class ResolutionItemsContent(
    private val resolutionItems: List<MusicInternetItem>,
    private val downloadingUrls: Set<String>,
    private val downloadProgress: Map<String, OnlineDownloadProgress>,
    private val libraryMatches: Map<String, InternetLibraryMatch>,
    private val selectedUrls: MutableState<Set<String>>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Lazy list keys must be unique within resolutionItems, so two items with the same source
        // identity cannot be listed together. A blank identity falls back to the page URL, as
        // sourceKey does below.
        val sourceIdentity: (MusicInternetItem) -> Any =
            {
                internetSourceIdentity(it).ifBlank { it.webpageUrl.trim() }
            }
        scope.items(
            items = resolutionItems,
            key = sourceIdentity
        ) { item ->
            // Fall back to the page URL when the item has no source identity
            val sourceKey = internetSourceIdentity(item).ifBlank { item.webpageUrl.trim() }
            // downloadingUrls, downloadProgress and libraryMatches must all be keyed by this same
            // sourceKey, or lookups miss silently.
            val isDownloading = sourceKey in downloadingUrls
            val progress = downloadProgress[sourceKey]
            val libraryMatch = libraryMatches[sourceKey]
            // Clicks are off while the item downloads, so its selection cannot change
            // mid-download. The toggle handler is remembered per sourceKey.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        enabled = !isDownloading,
                        onClick = remember(selectedUrls, sourceKey) { ToggleSelectedUrl(sourceKey, selectedUrls) }
                    ),
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.46f)
            ) {
                ResultRowContent(sourceKey, selectedUrls, isDownloading, item, progress, libraryMatch)
            }
        }
    }
}
