/*
 * Builds a deferred click handler for an online search result that writes into Compose state
 * holders owned by the caller; nothing changes until the returned lambda runs.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicInternetItem

internal fun onlineItemClick(
    item: MusicInternetItem,
    onlineDownloadingUrls: Set<String>,
    onClearInternetLink: () -> Unit,
    onResolveInternetLink: (String) -> Unit,
    showDirectLinkDialog: MutableState<Boolean>,
    directLinkUrl: MutableState<String>,
    onlineDownloadTarget: MutableState<MusicInternetItem?>,
): () -> Unit = {
    // Playlists go through the direct-link dialog; single items become the download target.
    if (item.isPlaylist) {
        showDirectLinkDialog.value = true
        // The dialog always opens, but its URL is replaced and re-resolved only when
        // shouldResetDirectLinkDialog accepts the current downloading URLs.
        if (shouldResetDirectLinkDialog(onlineDownloadingUrls)) {
            directLinkUrl.value = item.webpageUrl
            onClearInternetLink()
            onResolveInternetLink(item.webpageUrl)
        }
    } else {
        onlineDownloadTarget.value = item
    }
}
