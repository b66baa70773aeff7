/*
 * Wraps the offline banner as a lazy-list item and passes the reconnect callback through.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun DjAiScreenBanner(
    onReconnect: () -> Unit
): @Composable LazyItemScope.() -> Unit = {
		OfflineBanner(onReconnect)
}
