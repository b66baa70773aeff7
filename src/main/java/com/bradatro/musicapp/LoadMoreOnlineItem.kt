/*
 * Renders a full-width grid button that requests more online search results and carries a test tag
 * for UI tests.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.FilledTonalButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
internal fun LazyGridItemScope.LoadMoreOnlineItem(
    onlineSearchLoading: Boolean,
    onLoadMoreOnlineResults: () -> Unit
) {
    // Disabled while loading, so onLoadMoreOnlineResults is not called again until the current
    // search finishes.
    FilledTonalButton(
        onClick = onLoadMoreOnlineResults,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("online_search_load_more"),
        enabled = !onlineSearchLoading
    ) {
        OnlineLoadMoreLabel(onlineSearchLoading)
    }
}
