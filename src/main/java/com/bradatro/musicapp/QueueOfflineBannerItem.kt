package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class QueueOfflineBannerItem(
    private val onReconnect: () -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        // The reconnect callback is passed straight through; this item holds no state.
        OfflineBanner(onReconnect = onReconnect)
    }

}
