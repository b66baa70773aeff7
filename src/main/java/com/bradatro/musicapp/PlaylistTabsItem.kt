/*
 * Draws two equal-width filter chips that switch between two playlist sections. The caller owns
 * the section index through a shared MutableState: each chip is selected by comparing that index
 * and sets it when clicked. Any other composable reading the same state recomposes on each switch.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LibraryMusic
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * Section index rule: 0 means own playlists and 1 means public ones. Any other value leaves both
 * chips unselected, because neither comparison matches.
 */
@Suppress("FunctionName")
internal class PlaylistTabsItem(
    private val selectedSection: MutableState<Int>
) {
    // TAB CHIPS
    private fun selectedSection(selectedSection: MutableState<Int>) = selectedSection.value

    @Composable
    fun LazyItemScope.invoke() {
        // Both chips use weight(1f), so each takes half of the row width left after the 8 dp gap.
        // heightIn keeps them at least 50 dp tall even with short labels.
        Row(
            modifier =
                Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Selection is recomputed from the state on every recomposition. If the value is 1,
            // this chip shows unselected and the next one selected. Clicking writes 0, which flips
            // both chips.
            FilterChip(
                selected = selectedSection(selectedSection) == 0,
                onClick = { selectedSection.value = 0 },
                label = { Text("Mis playlists") },
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 50.dp)
                    .testTag("playlist_tab_mine"),
                leadingIcon = { Icon(Icons.Outlined.LibraryMusic, contentDescription = null) }
            )
            // Clicking writes 1 to the shared index. A second click while it is already 1 writes
            // the same value again and changes nothing.
            FilterChip(
                selected = selectedSection(selectedSection) == 1,
                onClick = { selectedSection.value = 1 },
                label = { Text("Públicas") },
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 50.dp)
                    .testTag("playlist_tab_public"),
                leadingIcon = { Icon(Icons.Outlined.Public, contentDescription = null) }
            )
        }
    }
}
