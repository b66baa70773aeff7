/*
 * Renders a grid cell showing a jam action error, handing the refresh callback to JamActionNotice.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyGridItemScope.JamActionItem(
    jamActionError: String,
    onRefreshJam: () -> Unit
) {
    JamActionNotice(
        error = jamActionError,
        onRefresh = onRefreshJam
    )
}
