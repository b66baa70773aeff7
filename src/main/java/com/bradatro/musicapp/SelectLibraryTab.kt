/*
 * Tab handler for Library that turns the favorites filter on and clears the playlist id before
 * switching tab.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SelectLibraryTab(
    private val openLibraryWithFavorites: MutableState<Boolean>,
    private val openLibraryWithPlaylistId: MutableState<Int?>,
    private val selectedTab: MutableState<BottomTab>
) : () -> Unit {
    /**
     * Genre, mood and tag are not written here, so a value left by an earlier open-by-genre, mood
     * or tag call stays set.
     */
    override fun invoke() {
        MusicHomeScreenState.setOpenLibraryWithFavorites(openLibraryWithFavorites, true)
        MusicHomeScreenState.setOpenLibraryWithPlaylistId(openLibraryWithPlaylistId, null)
        MusicHomeScreenState.setSelectedTab(selectedTab, BottomTab.Library)
    }
}
