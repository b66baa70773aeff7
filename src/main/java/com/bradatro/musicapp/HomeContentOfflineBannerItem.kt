/*
 * Places the offline banner as a lazy-list item, passing the reconnect callback through unchanged.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.HomeContentOfflineBannerItem(onReconnect: () -> Unit) {
    OfflineBanner(onReconnect)
}
