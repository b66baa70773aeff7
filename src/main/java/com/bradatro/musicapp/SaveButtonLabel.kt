/*
 * Row-scoped composable that shows the save button's text, switching to an in-progress wording
 * while state.smtpSaving is true.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SaveButtonLabel(
    private val state: AppUiState,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (state.smtpSaving) "Guardando…" else "Guardar")
    }
}
