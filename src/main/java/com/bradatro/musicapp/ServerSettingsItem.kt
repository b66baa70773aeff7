/*
 * Renders the account-server card in the settings list. It shows a label for the server in use and
 * a button whose action is handed back to the caller.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
fun LazyItemScope.ServerSettingsItem(state: AppUiState, onChangeServer: () -> Unit) {
    SettingsSection("Servidor de cuenta", icon = Icons.Outlined.Link) {
        // activeBaseUrl is preferred when it is non-blank; otherwise the configured baseUrl is
        // used. Whichever URL is chosen then goes through connectionHostLabel.
        val serverName = connectionHostLabel(state.activeBaseUrl.ifBlank { state.baseUrl })
        Text(
            serverName.ifBlank { "melodion.example" },
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            "Melodion mantiene tu sesión; los demás nodos solo aportan música federada.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The button only calls onChangeServer. The test tag lets UI tests find it.
        FilledTonalButton(
            onClick = onChangeServer,
            modifier = Modifier.testTag("settings_server_change")
        ) { Text("Cambiar servidor") }
    }
}
