/*
 * Tab handler that selects the DjAi tab and then calls the refresh callback, so every selection
 * triggers a refresh.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SelectDjAiTab(
    private val onRefreshMusicAiHome: () -> Unit,
    private val selectedTab: MutableState<BottomTab>
) : () -> Unit {
    override fun invoke() {
        MusicHomeScreenState.setSelectedTab(selectedTab, BottomTab.DjAi)
        onRefreshMusicAiHome()
    }
}
