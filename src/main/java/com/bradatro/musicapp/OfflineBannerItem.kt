/*
 * Lazy-list item content that shows OfflineBanner and passes it the reconnect callback unchanged.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class OfflineBannerItem(private val onReconnect: () -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        OfflineBanner(onReconnect)
    }
}
