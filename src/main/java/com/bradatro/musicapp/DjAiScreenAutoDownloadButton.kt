/*
 * Produces the lazy-list entry for a full-width tonal button that calls onAutoDownload when
 * tapped.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * While the button is disabled it ignores taps, so onAutoDownload runs only when the DJ is idle
 * and the app is online.
 */
internal fun DjAiScreenAutoDownloadButton(
    state: AppUiState,
    onAutoDownload: () -> Unit
): @Composable LazyItemScope.() -> Unit = {
		// Only available while the DJ is idle and the app is online.
		val enabled = !state.djLoading && !state.offlineMode
		FilledTonalButton(onClick = onAutoDownload, modifier = Modifier.fillMaxWidth(), enabled = enabled, shape = RoundedCornerShape(16.dp)) {
			DjAutoDownloadLabel()
		}
}
