/*
 * Fills the app settings section with a version label, a bug report button, an update check
 * button, an install button that appears once an update is available, and any update message, all
 * driven by AppUiState flags.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

internal class MusicSettingsAppSectionContent(
    private val onStartBugReport: () -> Unit,
    private val state: AppUiState,
    private val onCheckUpdate: () -> Unit,
    private val onInstallUpdate: () -> Unit,
) {
    @Composable
    fun invoke(sectionScope: ColumnScope) {
        // The test tag lets UI tests find the version label.
        Text(text = "MSO Music 2.8.7 \u00b7 código 104", modifier = Modifier.testTag("settings_app_version"), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)
        FilledTonalButton(onClick = onStartBugReport, modifier = Modifier.testTag("settings_bug_report_start")) {
            Text(text = "Reportar un fallo")
        }
        Text(text = "Abre un asistente flotante para reproducir el fallo y adjuntar captura, vídeo sin audio y registro técnico saneado.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // Disabled while state.updateLoading is true, and UpdateCheckButtonLabel picks the label
        // from the same state.
        FilledTonalButton(onClick = onCheckUpdate, modifier = Modifier.testTag("settings_update_check"), enabled = !state.updateLoading) {
            UpdateCheckButtonLabel(state).invoke(this)
        }
        // The install button only appears once an update has been found.
        if (state.updateAvailable) {
            // Disabled while updateDownloading is true, which also switches its label in
            // UpdateInstallButtonContent.
            Button(onClick = onInstallUpdate, modifier = Modifier.testTag("settings_update_install"), enabled = !state.updateDownloading) {
                UpdateInstallButtonContent(state).invoke(this)
            }
        }
        // Copied to a local so that the null and blank check smart-casts it for Text, and a null,
        // empty or whitespace-only message shows nothing.
        val updateMessage = state.updateMessage
        if (!updateMessage.isNullOrBlank()) {
            Text(text = updateMessage, style = MaterialTheme.typography.bodySmall)
        }
    }
}
