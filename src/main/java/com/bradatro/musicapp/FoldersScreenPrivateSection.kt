/*
 * Builds the section for exporting private folders: a title, a description, a count of the private
 * folders, an export button and one status line. The button gets its label from
 * FoldersExportButtonLabel, which reads the same AppUiState, and it calls onMakePrivateMusicPublic
 * when tapped. Below the button, state.exportError takes precedence over state.exportMessage, so
 * at most one of them is shown.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicFolder

internal class FoldersScreenPrivateSection(
    private val privateFolders: List<MusicFolder>,
    private val state: AppUiState,
    private val showOffline: Boolean,
    private val onMakePrivateMusicPublic: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = "Exportar musica privada",
                style = MaterialTheme.typography.titleSmall
            )
            Text(
                text = "Copia las carpetas privadas al servidor y actualiza playlists y favoritos a la version publica.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // An empty list shows the none-marked text; with three folders the text starts with
            // "3", taken from privateFolders.size.
            Text(
                text = if (privateFolders.isEmpty()) "No hay carpetas privadas marcadas en Musica." else "${privateFolders.size} carpetas privadas listas para exportar.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // The button is disabled when there is nothing to export, when the offline flag is
            // set, or while exportLoading is true, so a running export cannot be started again
            // from here.
            Button(
                onClick = onMakePrivateMusicPublic,
                modifier = Modifier.fillMaxWidth().testTag("folders_export_private"),
                enabled = privateFolders.isNotEmpty() && !state.exportLoading && !showOffline,
                content = { FoldersExportButtonLabel(state)(this) }
            )
            val error = state.exportError
            // A null or blank error counts as absent and falls through to the message branch,
            // where a null or blank message is hidden as well.
            if (!error.isNullOrBlank()) {
                Text(
                    text = error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                val message = state.exportMessage
                if (!message.isNullOrBlank()) {
                    Text(
                        text = message,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
