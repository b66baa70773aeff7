/*
 * Binds a preview callback to one item as a no-argument click action that calls onPreview with
 * that item.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicInternetItem

internal class OnlineSearchResultsCardPreviewClick(
    private val onPreview: (MusicInternetItem) -> Unit,
    private val item: MusicInternetItem,
) : Function0<Unit> {
    override fun invoke() {
        onPreview(item)
    }
}
