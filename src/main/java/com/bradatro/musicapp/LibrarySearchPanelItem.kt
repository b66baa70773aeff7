/*
 * Bundles every value, state holder and callback the library search panel needs, so that a lazy
 * grid can render the panel as a single item. The caller builds an instance with its current
 * values. Composing Content wraps SimpleLibraryScreenContent in a styled Surface and passes every
 * field to it unchanged. MutableState fields are the same objects the caller holds, so any writes
 * made to them inside the panel are seen by the caller and by anything else reading them. Plain
 * fields like query, playlists or activeFilterCount are fixed when the instance is built, so
 * showing new values needs a new instance.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicFacetOption
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack

/**
 * Fields fall into three kinds. MutableState holders are shared with the caller for two-way
 * updates. State holders such as tagOptions and folderOptions can only be read through here. The
 * rest are plain values and lambdas. The raw String states for genre, mood and tag keys are
 * forwarded as they are, with no parsing in this class.
 */
internal class LibrarySearchPanelItem(
    private val offlineMode: Boolean,
    private val activeServerLabel: String,
    private val searchFocusRequester: FocusRequester,
    private val query: String,
    private val onQuery: (String) -> Unit,
    private val backgroundDownloadQueue: List<BackgroundDownloadQueueItem>,
    private val duplicateReviewCount: Int,
    private val onLoadDownloadHistory: (Boolean) -> Unit,
    private val showDownloadHistory: MutableState<Boolean>,
    private val onOpenDuplicateReviews: () -> Unit,
    private val searchOnlineEnabled: Boolean,
    private val metadataSearchEnabled: MutableState<Boolean>,
    private val onToggleSearchOnline: (Boolean) -> Unit,
    private val onlineDownloadingUrls: Set<String>,
    private val onClearInternetLink: () -> Unit,
    private val directLinkUrl: MutableState<String>,
    private val showDirectLinkDialog: MutableState<Boolean>,
    private val onlineSearchPlaylistsEnabled: Boolean,
    private val onToggleSearchOnlinePlaylists: (Boolean) -> Unit,
    private val libraryViewMode: LibraryViewMode,
    private val libraryUiPrefs: SharedPreferences,
    private val haptics: HapticFeedback,
    private val libraryViewModeName: MutableState<String>,
    private val coverLabelsVisible: MutableState<Boolean>,
    private val onlyFavorites: Boolean,
    private val onToggleFavorites: (Boolean) -> Unit,
    private val showAdvancedFilters: MutableState<Boolean>,
    private val activeFilterCount: Int,
    private val onRefresh: () -> Unit,
    private val selectingTracksToHide: MutableState<Boolean>,
    private val onLoadPlaylists: () -> Unit,
    private val hiddenTracks: List<MusicTrack>,
    private val selectedTrackIdState: HiddenLibraryTrackIds,
    private val showCreatePlaylistDialog: MutableState<Boolean>,
    private val showHiddenTracksManager: MutableState<Boolean>,
    private val selectedTrackIdsToHide: Set<String>,
    private val showAllLibraryTags: MutableState<Boolean>,
    private val showAllHiddenTracks: MutableState<Boolean>,
    private val tagOptions: State<List<MusicFacetOption>>,
    private val selectedContextualTagKeys: Set<String>,
    private val toggleContextualTag: (String) -> Unit,
    private val onlyDownloaded: Boolean,
    private val onToggleDownloaded: (Boolean) -> Unit,
    private val playlists: List<MusicPlaylist>,
    private val selectedPlaylistId: MutableState<Int?>,
    private val playlistMenuExpanded: MutableState<Boolean>,
    private val playlistItems: Map<Int, Set<String>>,
    private val selectedFolder: MutableState<String>,
    private val folderMenuExpanded: MutableState<Boolean>,
    private val folderLabel: String,
    private val folderOptions: State<List<String>>,
    private val sortMenuExpanded: MutableState<Boolean>,
    private val sortMode: MutableState<LibrarySortMode>,
    private val selectedGenreKeysRaw: MutableState<String>,
    private val selectedMoodKeysRaw: MutableState<String>,
    private val selectedTagKeysRaw: MutableState<String>,
    private val renameTarget: MutableState<MusicPlaylist?>,
    private val deleteTarget: MutableState<MusicPlaylist?>,
) {
    // Declared as an extension on LazyGridItemScope, so it can only be called from inside a lazy
    // grid item block. Reads of MutableState and State values are tracked by recomposition, but
    // plain fields only change when a new instance is built.
    @Composable
    fun LazyGridItemScope.Content() {
        // The test tag lets any UI test find the panel by the string library_search_panel. The
        // surface colour at 0.90 alpha lets what lies behind the grid show faintly. The border is
        // a 1 dp outline at 0.24 alpha around 16 dp rounded corners.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("library_search_panel"),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.90f),
            tonalElevation = 2.dp,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.24f)),
        ) {
            // Arguments are positional, so their order must match SimpleLibraryScreenContent's
            // parameter list exactly. Many neighbours share a type: showAllLibraryTags and
            // showAllHiddenTracks are both MutableState<Boolean>, and onlyDownloaded is a Boolean
            // like onlyFavorites. Swapping two such arguments still compiles but wires the wrong
            // value to the wrong parameter. A new field has to be added at the matching position
            // in the constructor, here, and in the callee.
            SimpleLibraryScreenContent(
                offlineMode,
                activeServerLabel,
                searchFocusRequester,
                query,
                onQuery,
                backgroundDownloadQueue,
                duplicateReviewCount,
                onLoadDownloadHistory,
                showDownloadHistory,
                onOpenDuplicateReviews,
                searchOnlineEnabled,
                metadataSearchEnabled,
                onToggleSearchOnline,
                onlineDownloadingUrls,
                onClearInternetLink,
                directLinkUrl,
                showDirectLinkDialog,
                onlineSearchPlaylistsEnabled,
                onToggleSearchOnlinePlaylists,
                libraryViewMode,
                libraryUiPrefs,
                haptics,
                libraryViewModeName,
                coverLabelsVisible,
                onlyFavorites,
                onToggleFavorites,
                showAdvancedFilters,
                activeFilterCount,
                onRefresh,
                selectingTracksToHide,
                onLoadPlaylists,
                hiddenTracks,
                selectedTrackIdState,
                showCreatePlaylistDialog,
                showHiddenTracksManager,
                selectedTrackIdsToHide,
                showAllLibraryTags,
                showAllHiddenTracks,
                tagOptions,
                selectedContextualTagKeys,
                toggleContextualTag,
                onlyDownloaded,
                onToggleDownloaded,
                playlists,
                selectedPlaylistId,
                playlistMenuExpanded,
                playlistItems,
                selectedFolder,
                folderMenuExpanded,
                folderLabel,
                folderOptions,
                sortMenuExpanded,
                sortMode,
                selectedGenreKeysRaw,
                selectedMoodKeysRaw,
                selectedTagKeysRaw,
                renameTarget,
                deleteTarget,
            )

        }
    }
}
