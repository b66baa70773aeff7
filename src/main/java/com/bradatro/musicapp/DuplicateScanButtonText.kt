/*
 * Composable label for the duplicate-scan button. It shows "Buscando..." while the shared state's
 * dupLoading flag is true, otherwise "Buscar duplicados".
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kotlin.Unit

internal class DuplicateScanButtonText(
    private val state: AppUiState
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(text = if (state.dupLoading) "Buscando..." else "Buscar duplicados")
    }
}
