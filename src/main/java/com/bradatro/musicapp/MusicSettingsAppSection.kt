/*
 * Settings list item titled "Aplicación" with a settings icon, which hands the state and the bug
 * report and update callbacks to MusicSettingsAppSectionContent.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.runtime.Composable

internal class MusicSettingsAppSection(
    private val onStartBugReport: () -> Unit,
    private val state: AppUiState,
    private val onCheckUpdate: () -> Unit,
    private val onInstallUpdate: () -> Unit,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        SettingsSection(title = "Aplicación", icon = Icons.Outlined.Settings) {
            // Builds a fresh content object on each recomposition and draws it in the section's
            // column.
            MusicSettingsAppSectionContent(onStartBugReport, state, onCheckUpdate, onInstallUpdate).invoke(this)
        }
    }
}
