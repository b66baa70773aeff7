/*
 * Lazy-list item that shows the general settings hub and stores the destination the user picks, by
 * name, in shared string state.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class GeneralSettingsItem(
    private val state: AppUiState,
    private val generalDestinationName: MutableState<String>,
    private val onChangeServer: () -> Unit,
    private val onRefreshLibrary: () -> Unit,
    private val onCheckUpdate: () -> Unit,
    private val onOpenTools: () -> Unit,
    private val onOpenPlaylists: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        GeneralSettingsHub(state, {
            // Only the enum name is kept. SettingsTabSelectorItem writes "Home" into this same
            // state when the tab changes.
            generalDestinationName.value = it.name
        }, onChangeServer, onRefreshLibrary, onCheckUpdate, onOpenTools, onOpenPlaylists)
    }
}
