/*
 * Supplies the connection-settings toggle's text as RowScope content, reading the MutableState
 * during composition so the label updates when the flag changes.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ConnectionSettingsLabel(
    private val showConnectionSettings: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // True means settings are shown, so the label offers hiding them.
        Text(if (showConnectionSettings.value) "Ocultar conexión" else "Conexión avanzada")
    }
}
