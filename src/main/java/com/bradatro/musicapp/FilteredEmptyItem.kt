/*
 * Lazy grid item content that renders LibraryFilteredEmptyState and gives it a reset callback. The
 * callback holds the query and toggle callbacks plus the shared MutableState holders for folder,
 * playlist, genre, mood, tag, metadata search, hidden-track display and sort mode, so one call
 * writes all of them. forceFavorites is only passed through to the empty state.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class FilteredEmptyItem(
    private val forceFavorites: Boolean,
    private val onQuery: (String) -> Unit,
    private val onToggleFavorites: (Boolean) -> Unit,
    private val onToggleDownloaded: (Boolean) -> Unit,
    private val onToggleSearchOnline: (Boolean) -> Unit,
    private val selectedFolder: MutableState<String>,
    private val selectedPlaylistId: MutableState<Int?>,
    private val selectedGenreKeysRaw: MutableState<String>,
    private val selectedMoodKeysRaw: MutableState<String>,
    private val selectedTagKeysRaw: MutableState<String>,
    private val metadataSearchEnabled: MutableState<Boolean>,
    private val showAllHiddenTracks: MutableState<Boolean>,
    private val sortMode: MutableState<LibrarySortMode>,
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
    ) {
        // Clears every library filter and restores the default sort order
        val onReset = remember(
            onQuery,
            onToggleFavorites,
            onToggleDownloaded,
            onToggleSearchOnline,
            selectedFolder,
            selectedPlaylistId,
            selectedGenreKeysRaw,
            selectedMoodKeysRaw,
            selectedTagKeysRaw,
            metadataSearchEnabled,
            showAllHiddenTracks,
            sortMode,
        ) {
            {
                // The empty query and the false flags go through the caller's callbacks, while the
                // remaining fields are written straight into the shared states.
                onQuery("")
                onToggleFavorites(false)
                onToggleDownloaded(false)
                onToggleSearchOnline(false)
                selectedFolder.value = ""
                // Null clears the playlist choice rather than pointing at any playlist id.
                selectedPlaylistId.value = null
                selectedGenreKeysRaw.value = ""
                selectedMoodKeysRaw.value = ""
                selectedTagKeysRaw.value = ""
                metadataSearchEnabled.value = false
                showAllHiddenTracks.value = false
                sortMode.value = LibrarySortMode.RECENT
            }
        }
        LibraryFilteredEmptyState(forceFavorites = forceFavorites, onReset = onReset)
    }
}
