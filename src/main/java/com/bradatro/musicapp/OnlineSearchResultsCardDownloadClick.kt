/*
 * Binds a download callback to one item as a no-argument click action that calls onDownload with
 * that item.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicInternetItem

internal class OnlineSearchResultsCardDownloadClick(
    private val onDownload: (MusicInternetItem) -> Unit,
    private val item: MusicInternetItem,
) : Function0<Unit> {
    override fun invoke() {
        onDownload(item)
    }
}
