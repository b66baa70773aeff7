/*
 * Bundles the home screen's top-bar inputs into a composable function object. MusicHomeScreen
 * builds a new one on each composition from the app state, the shared menu, tab, now-playing and
 * server-switcher holders, and action callbacks. The Scaffold's topBar slot calls it with no
 * arguments.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.Composable

/**
 * The MutableState fields are the same holders MusicHomeScreen owns and passes on to its content
 * and dialogs.
 */
internal class MusicHomeTopBar(
    private val appState: AppUiState,
    private val onRefresh: () -> Unit,
    private val showMenu: androidx.compose.runtime.MutableState<Boolean>,
    private val onRefreshMusicAiHome: () -> Unit,
    private val onCheckUpdate: () -> Unit,
    private val onInstallUpdate: () -> Unit,
    private val onOpenInternetDuplicateReviews: (String) -> Unit,
    private val onLogout: () -> Unit,
    private val selectedTab: androidx.compose.runtime.MutableState<BottomTab>,
    private val showNowPlaying: androidx.compose.runtime.MutableState<Boolean>,
    private val onToggleOffline: (Boolean) -> Unit,
    private val onRefreshServers: () -> Unit,
    private val serverDraft: androidx.compose.runtime.MutableState<String>,
    private val showServerSwitcher: androidx.compose.runtime.MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Emits no content.
    }
}
