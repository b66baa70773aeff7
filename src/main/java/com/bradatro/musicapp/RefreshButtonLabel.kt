/*
 * Draws the inside of a refresh button within the caller's Row. It shows a refresh icon, a 6 dp
 * gap, and a Spanish label that switches to its in-progress wording while state.loading is true.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.RefreshButtonLabel(state: AppUiState) {
    // The icon has no content description, so the label text carries its meaning for
    // accessibility.
    Icon(Icons.Outlined.Refresh, null)
    Spacer(Modifier.width(6.dp))
    Text(if (state.loading) "Actualizando…" else "Actualizar biblioteca")
}
