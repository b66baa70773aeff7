/*
 * Adapts OfflineBanner into lazy-list item content and forwards the reconnect callback unchanged;
 * the item scope is not used.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class FoldersScreenOfflineItem(
    private val onReconnect: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        OfflineBanner(onReconnect)
    }
}
