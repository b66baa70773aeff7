/*
 * Renders an unselected filter chip with an ellipsis icon, meant as one item of a lazy list. Its
 * label is the hidden-tag count drawn through HiddenTagCountLabel. Its click handler comes from
 * nowPlayingShowAllTags, which receives the shared showAllTrackTags state.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

internal class HiddenTagsMoreChip(
    private val showAllTrackTags: MutableState<Boolean>,
    private val hiddenTrackTagCount: Int,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
        FilterChip(
            modifier = Modifier.testTag("now_playing_tags_more"),
            selected = false,
            onClick = remember(showAllTrackTags) { nowPlayingShowAllTags(showAllTrackTags) },
            label = { HiddenTagCountLabel(hiddenTrackTagCount)() },
            leadingIcon = { Icon(Icons.Default.MoreHoriz, contentDescription = null) },
        )
    }
}
