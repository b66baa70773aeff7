/*
 * Draws the header for tracks picked to play next, with a play icon, a fixed test tag and no clear
 * button.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.runtime.Composable

internal class QueueManualSectionLabel(
    private val manualCount: Int
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        QueueSectionLabel(
            title = "A continuación",
            subtitle = "$manualCount elegidas por ti",
            icon = Icons.Outlined.PlayArrow,
            tag = "queue_manual_section"
        )
    }
}
