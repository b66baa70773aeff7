package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label of the install button; switches while the update is downloading.
internal class UpdateInstallButtonContent(
    private val state: AppUiState,
) {
    @Composable
    fun invoke(buttonScope: RowScope) {
        // Reads state on each recomposition, so the label follows updateDownloading directly.
        Text(text = if (state.updateDownloading) "Descargando\u2026" else "Descargar e instalar")
    }
}
