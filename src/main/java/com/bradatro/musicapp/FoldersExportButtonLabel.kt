/*
 * Supplies the export button's content, showing the in-progress label while state.exportLoading is
 * true and the export label otherwise.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class FoldersExportButtonLabel(
    private val state: AppUiState
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (state.exportLoading) "Exportando..." else "Exportar al servidor")
    }
}
