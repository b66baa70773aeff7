/*
 * Lazy-list header for the auto-suggested part of the queue, labelled with the number of suggested
 * tracks and a fixed tag string.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.runtime.Composable

internal class QueueAutoSectionHeader(
    private val autoCount: Int,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(lazyItemScope: LazyItemScope) {
        // With autoCount 3 the subtitle reads "3 sugeridas por DJ IA"; a count of zero is still
        // shown.
        QueueSectionLabel("Después", "$autoCount sugeridas por DJ IA", Icons.Outlined.AutoAwesome, "queue_auto_section")
    }
}
