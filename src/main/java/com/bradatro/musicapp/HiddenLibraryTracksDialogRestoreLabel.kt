/*
 * Renders the restore button's label with the number of tracks currently selected.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.HiddenLibraryTracksDialogRestoreLabel(selectedIds: Set<String>) {
    // An empty selection shows a count of zero.
    Text("Restaurar (${selectedIds.size})")
}
