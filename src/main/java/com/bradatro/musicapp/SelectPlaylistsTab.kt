/*
 * Tab handler that calls the playlist and public playlist load callbacks, in that order, on every
 * selection, then selects the Playlists tab.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SelectPlaylistsTab(
    private val onLoadPlaylists: () -> Unit,
    private val onLoadPublicPlaylists: () -> Unit,
    private val selectedTab: MutableState<BottomTab>
) : () -> Unit {
    override fun invoke() {
        onLoadPlaylists()
        onLoadPublicPlaylists()
        MusicHomeScreenState.setSelectedTab(selectedTab, BottomTab.Playlists)
    }
}
