/*
 * Tab handler that only sets the selected tab to Folders and leaves every library filter state as
 * it is.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SelectFoldersTab(
    private val selectedTab: MutableState<BottomTab>
) : () -> Unit {
    override fun invoke() {
        MusicHomeScreenState.setSelectedTab(selectedTab, BottomTab.Folders)
    }
}
