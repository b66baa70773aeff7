/*
 * Renders the tag at a given index of items as an unselected chip in an indexed lazy list. The
 * chip shows a tag icon and a label from nowPlayingTagLabel, and clicking it hands that option to
 * onOpenTag.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bradatro.musicapp.data.MusicFacetOption

internal class TagItemContent(
    private val items: List<MusicFacetOption>,
    private val onOpenTag: (MusicFacetOption) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items; otherwise get throws.
        val option = items.get(index)
        FilterChip(
            modifier = Modifier.testTag("now_playing_tag_${option.key.replace(' ', '_')}"),
            selected = false,
            onClick = remember(onOpenTag, option) { { onOpenTag(option) } },
            label = { nowPlayingTagLabel(option) },
            leadingIcon = { Icon(Icons.Default.Sell, contentDescription = null) },
        )
    }
}
