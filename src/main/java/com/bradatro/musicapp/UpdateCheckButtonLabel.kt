/*
 * Fills a button's row with a download icon, a 6 dp gap and a label. The label text changes while
 * state.updateLoading is true.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class UpdateCheckButtonLabel(
    private val state: AppUiState,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        val state = this.state
        Icon(
            imageVector = Icons.Outlined.Download,
            contentDescription = null,
        )
        val width = 6.dp
        val spacerModifier = Modifier
            .width(width = width)
        Spacer(
            modifier = spacerModifier,
        )
        // While updateLoading is true, the label reads "Comprobando…"; otherwise it reads "Buscar
        // actualización".
        val text = if (state.updateLoading) "Comprobando…" else "Buscar actualización"
        Text(
            text = text,
        )
    }
}
