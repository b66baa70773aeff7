/*
 * Renders the player dock as a composable lambda, passing the playback callbacks through unchanged
 * and turning dock actions into writes on shared Compose state. Opening now-playing sets its flag
 * to true. A tab tap logs a navigation event, stores the new tab in selectedTab, and then triggers
 * loading for tabs that need fresh data. The collapse progress is read from the shared float
 * state, which other code writes while the Library tab scrolls.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.Composable

import com.bradatro.musicapp.bugreport.BugReportLog
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.player.PlayerUiState

/**
 * Player dock with the bottom navigation. The player collapses only on the Library tab.
 */
internal class MusicHomePlayerContent(
    private val sharedPlayerState: PlayerUiState,
    private val currentTrack: MusicTrack?,
    private val onTogglePlay: () -> Unit,
    private val onPrev: () -> Unit,
    private val onNext: () -> Unit,
    private val onSeek: (Long) -> Unit,
    private val onRefreshMusicAiHome: () -> Unit,
    private val onLoadPlaylists: () -> Unit,
    private val onLoadPublicPlaylists: () -> Unit,
    private val selectedTab: androidx.compose.runtime.MutableState<BottomTab>,
    private val showNowPlaying: androidx.compose.runtime.MutableState<Boolean>,
    private val libraryPlayerCollapseProgress: androidx.compose.runtime.MutableFloatState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The collapse value is worked out on each composition. For example, progress 0.4 on
        // Library passes 0.4 to the dock. On any other tab, takeIf yields null, so the dock gets
        // 1f.
        PlayerNavigationDock(
            playerState = sharedPlayerState,
            currentTrack = currentTrack,
            selectedTab = selectedTab.value,
            onTogglePlay = onTogglePlay,
            onPrev = onPrev,
            onNext = onNext,
            onSeek = onSeek,
            onShowNowPlaying = { showNowPlaying.value = true },
            collapseProgress = libraryPlayerCollapseProgress.floatValue.takeIf { selectedTab.value == BottomTab.Library } ?: 1f,
            onSelectTab = { selected ->
                BugReportLog.event("navigation", "tab_selected", mapOf("tab" to selected.name))
                selectedTab.value = selected
                when (selected) {
                    // Each tap on DjAi asks for a refresh, even when that tab is already selected,
                    // because nothing compares the new tab with the old one.
                    BottomTab.DjAi -> onRefreshMusicAiHome()
                    // Calls onLoadPlaylists and then onLoadPublicPlaylists on every Playlists tap,
                    // after the tab state has already changed.
                    BottomTab.Playlists -> {
                        onLoadPlaylists()
                        onLoadPublicPlaylists()
                    }
                    else -> Unit
                }
            }
        )
    }
}
