package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class OfflineBannerItem(
    private val onReconnect: () -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        // Reconnect callback is passed straight through; this item adds no state.
        OfflineBanner(onReconnect)
    }
}
