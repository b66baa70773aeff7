package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.OfflineBannerItem(onReconnect: () -> Unit) {
    // Thin list-item wrapper that hands the reconnect callback straight to OfflineBanner.
    OfflineBanner(
        onReconnect = onReconnect
    )
}
