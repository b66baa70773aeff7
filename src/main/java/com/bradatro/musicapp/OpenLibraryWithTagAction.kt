/*
 * Moves from the now-playing view to the Library tab filtered by one tag, clearing favourites,
 * playlist, genre and mood filters first so only the tag applies.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

class OpenLibraryWithTagAction(
    private val showNowPlayingDelegate: MutableState<Boolean>,
    private val openLibraryWithFavoritesDelegate: MutableState<Boolean>,
    private val openLibraryWithPlaylistIdDelegate: MutableState<Int?>,
    private val openLibraryWithGenreDelegate: MutableState<String?>,
    private val openLibraryWithMoodDelegate: MutableState<String?>,
    private val openLibraryWithTagDelegate: MutableState<String?>,
    private val selectedTabDelegate: MutableState<com.bradatro.musicapp.BottomTab>
) : (String) -> Unit {
    override fun invoke(tagKey: String) {
        showNowPlayingDelegate.value = false
        openLibraryWithFavoritesDelegate.value = false
        openLibraryWithPlaylistIdDelegate.value = null
        openLibraryWithGenreDelegate.value = null
        openLibraryWithMoodDelegate.value = null
        openLibraryWithTagDelegate.value = tagKey
        // The tab is set to Library even if it was already selected, and the new tag is still
        // stored.
        selectedTabDelegate.value = com.bradatro.musicapp.BottomTab.Library
    }
}
