/*
 * Builds the per-index renderer for a lazy list of discovery items. The returned lambda looks up
 * the item at the given index and draws it as a fixed-width, translucent rounded card.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.MusicAiDiscoveryItem

/**
 * The index must lie within items, because items[index] throws for any position outside the list.
 */
fun DiscoveryCarouselItemContent(
    items: List<MusicAiDiscoveryItem>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
		val item = items[index]
		Surface(modifier = Modifier.width(220.dp), shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.surface.copy(alpha = 0.85f), tonalElevation = 2.dp) {
			DiscoveryCarouselCard(item)
		}
}
