/*
 * Draws the header for the already-played section of the queue. It uses a history icon, a fixed
 * test tag and a clear button wired to the callback given at construction.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.runtime.Composable

internal class QueueHistorySectionLabel(
    private val onClearQueueHistory: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The lazy item scope is not used; only the clear callback varies between instances.
        QueueSectionLabel(
            title = "Reproducidas",
            subtitle = "Toca para volver atrás",
            icon = Icons.Outlined.History,
            tag = "queue_history_section",
            onClear = onClearQueueHistory,
            clearDescription = "Borrar historial de reproducidas"
        )
    }
}
