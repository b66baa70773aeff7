/*
 * Composable icon for the metadata search toggle. It reads the shared
 * metadataSearchEnabledDelegate state, so both its accessibility label and its tint change on
 * recomposition once MetadataSearchToggleClick flips the flag.
 */
package com.bradatro.musicapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MetadataSearchIcon(
    private val metadataSearchEnabledDelegate: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector =
                Icons.Outlined.AutoAwesome,
            contentDescription = if (metadataSearchEnabledDelegate.value) {
                "Desactivar búsqueda solo por etiquetas"
            } else {
                "Buscar solo por etiquetas"
            },
            tint = if (metadataSearchEnabledDelegate.value) {
                // The primary tint highlights the icon while metadata search is on.
                MaterialTheme.colorScheme.primary
            } else {
                // A muted tint is used while the flag is off.
                MaterialTheme.colorScheme.onSurfaceVariant
            }
        )
    }
}
