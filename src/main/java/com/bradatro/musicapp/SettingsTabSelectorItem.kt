/*
 * Lazy-list item for the settings tab selector. A pick stores the new tab's name and resets both
 * section destinations, so the chosen tab opens at its home screen.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SettingsTabSelectorItem(
    private val selectedTab: SettingsTab,
    private val selectedTabName: MutableState<String>,
    private val adminDestinationName: MutableState<String>,
    private val generalDestinationName: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SettingsTabSelector(selectedTab, {
            // The tab is stored by its enum name, the same way as the destinations.
            selectedTabName.value = it.name
            // Switching tabs sends both sections back to their home destination
            adminDestinationName.value = "Home"
            generalDestinationName.value = "Home"
        })
    }
}
