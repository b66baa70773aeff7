/*
 * Opens the Library tab filtered by one playlist, for example invoke(7) leaves playlist id 7,
 * favorites false and genre, mood and tag null.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class OpenLibraryPlaylist(
    private val openLibraryWithFavorites: MutableState<Boolean>,
    private val openLibraryWithPlaylistId: MutableState<Int?>,
    private val openLibraryWithGenre: MutableState<String?>,
    private val openLibraryWithMood: MutableState<String?>,
    private val openLibraryWithTag: MutableState<String?>,
    private val selectedTab: MutableState<BottomTab>
) : (Int) -> Unit {
    /**
     * All five filter states are written on every call, so filters left by an earlier open call do
     * not combine with this one.
     */
    override fun invoke(playlistId: Int) {
        MusicHomeScreenState.setOpenLibraryWithFavorites(openLibraryWithFavorites, false)
        MusicHomeScreenState.setOpenLibraryWithPlaylistId(openLibraryWithPlaylistId, playlistId)
        MusicHomeScreenState.setOpenLibraryWithGenre(openLibraryWithGenre, null)
        MusicHomeScreenState.setOpenLibraryWithMood(openLibraryWithMood, null)
        MusicHomeScreenState.setOpenLibraryWithTag(openLibraryWithTag, null)
        // The tab changes only after every filter has been set.
        MusicHomeScreenState.setSelectedTab(selectedTab, BottomTab.Library)
    }
}
