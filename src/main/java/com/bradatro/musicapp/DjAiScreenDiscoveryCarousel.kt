/*
 * Wraps the discovery carousel as a lazy-list item and hands it the discovery list unchanged.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bradatro.musicapp.data.MusicAiDiscoveryItem

internal fun DjAiScreenDiscoveryCarousel(
    discovery: List<MusicAiDiscoveryItem>
): @Composable LazyItemScope.() -> Unit = {
		DiscoveryCarousel(discovery)
}
