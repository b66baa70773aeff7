/*
 * Opens the Library tab filtered by one genre, for example invoke("rock") leaves genre "rock",
 * favorites false and playlist, mood and tag null.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class OpenLibraryGenre(
    private val openLibraryWithFavorites: MutableState<Boolean>,
    private val openLibraryWithPlaylistId: MutableState<Int?>,
    private val openLibraryWithGenre: MutableState<String?>,
    private val openLibraryWithMood: MutableState<String?>,
    private val openLibraryWithTag: MutableState<String?>,
    private val selectedTab: MutableState<BottomTab>
) : (String) -> Unit {
    /**
     * All five filter states are written on every call, so filters left by an earlier open call do
     * not combine with this one.
     */
    override fun invoke(genreKey: String) {
        MusicHomeScreenState.setOpenLibraryWithFavorites(openLibraryWithFavorites, false)
        MusicHomeScreenState.setOpenLibraryWithPlaylistId(openLibraryWithPlaylistId, null)
        MusicHomeScreenState.setOpenLibraryWithGenre(openLibraryWithGenre, genreKey)
        MusicHomeScreenState.setOpenLibraryWithMood(openLibraryWithMood, null)
        MusicHomeScreenState.setOpenLibraryWithTag(openLibraryWithTag, null)
        // The tab changes only after every filter has been set.
        MusicHomeScreenState.setSelectedTab(selectedTab, BottomTab.Library)
    }
}
