/*
 * Lazy-list item showing the offline banner, forwarding the reconnect callback so the banner can
 * trigger reconnection.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class QueueOfflineBannerItem(
    private val onReconnect: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        OfflineBanner(onReconnect = onReconnect)
    }

}
