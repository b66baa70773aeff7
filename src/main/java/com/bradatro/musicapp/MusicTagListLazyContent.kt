/*
 * Adds one clickable rounded row per facet option to a lazy list. Rows whose keys are in the
 * selected set get a tinted fill and an outline. Taps report the row's option key through
 * onSelect.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.MusicFacetOption

private fun LazyListScope.musicTagListLazyContent(
    options: List<MusicFacetOption>,
    selectedKeys: Set<String>,
    onSelect: (String) -> Unit,
) {
    // Items are keyed by option key, so row state follows its option when the list is reordered.
    // Compose's lazy list rejects duplicate keys, so each option key in options must be unique.
    items(
        count = options.size,
        key = { index -> options[index].key },
    ) { index ->
        val option = options[index]
        val isSelected = option.key in selectedKeys
        // The click lambda is remembered per onSelect and option and is rebuilt only when either
        // changes. The test tag turns spaces in the key into underscores, so the key "hip hop"
        // gives music_tag_row_hip_hop.
        Surface(
            onClick = remember(onSelect, option) { { onSelect(option.key) } },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("music_tag_row_${option.key.replace(' ', '_')}"),
            shape = RoundedCornerShape(15.dp),
            color = if (isSelected) {
                // Selected rows use a faint primary tint, and unselected rows use a mostly opaque
                // surface variant.
                MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)
            } else {
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f)
            },
            border = if (isSelected) {
                // Only selected rows get a border, so unselected rows have no outline at all.
                BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.72f))
            } else {
                null
            },
        ) {
            MusicTagRowLabel(
                isSelected = isSelected,
                option = option,
            )
        }
    }
}
