/*
 * Renders the account block of the settings list as one lazy-list item. It shows a section with a
 * tools button and a logout button, and each click goes straight to the callback passed in.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

internal class AccountSettingsItem(
    private val onOpenTools: () -> Unit,
    private val onLogout: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SettingsSection("Cuenta", icon = Icons.Outlined.Person) {
            // UI tests find these buttons by their test tags, so renaming a tag breaks any test
            // that looks it up.
            FilledTonalButton(onClick = onOpenTools, modifier = Modifier.testTag("settings_tools")) {
                Text("Herramientas")
            }
            TextButton(onClick = onLogout, modifier = Modifier.testTag("settings_logout")) {
                Text("Cerrar sesión")
            }
        }
    }
}
