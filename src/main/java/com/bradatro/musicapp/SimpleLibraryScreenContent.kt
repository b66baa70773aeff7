/*
 * Renders the top area of the library screen: a mode and server line, the search field,
 * search-scope buttons, download shortcuts, view-mode buttons, a toolbar row, and two panels that
 * expand on demand. The caller owns all the state. Plain values and callbacks flow down for
 * reading, and MutableState objects are handed to child composables and click handlers so they can
 * write back directly. Much of the online UI is gated on offlineMode. The hide-selection panel and
 * the filters panel slide in only when their MutableState flags are true. Click handlers are
 * mostly remembered objects, so recomposition reuses them until their keys change.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.PlaylistAdd
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.LibraryMusic
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicFacetOption
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack

/**
 * Keeps no state of its own, so the caller must keep every MutableState here alive across
 * recompositions. The same objects are shared with the search field, toolbar and panels, so a
 * write from any of them is seen by all on the next recomposition.
 */
@Composable
internal fun SimpleLibraryScreenContent(
    offlineMode: Boolean,
    activeServerLabel: String,
    searchFocusRequester: FocusRequester,
    query: String,
    onQuery: (String) -> Unit,
    backgroundDownloadQueue: List<BackgroundDownloadQueueItem>,
    duplicateReviewCount: Int,
    onLoadDownloadHistory: (Boolean) -> Unit,
    showDownloadHistory: MutableState<Boolean>,
    onOpenDuplicateReviews: () -> Unit,
    searchOnlineEnabled: Boolean,
    metadataSearchEnabled: MutableState<Boolean>,
    onToggleSearchOnline: (Boolean) -> Unit,
    onlineDownloadingUrls: Set<String>,
    onClearInternetLink: () -> Unit,
    directLinkUrl: MutableState<String>,
    showDirectLinkDialog: MutableState<Boolean>,
    onlineSearchPlaylistsEnabled: Boolean,
    onToggleSearchOnlinePlaylists: (Boolean) -> Unit,
    libraryViewMode: LibraryViewMode,
    libraryUiPrefs: SharedPreferences,
    haptics: HapticFeedback,
    libraryViewModeName: MutableState<String>,
    coverLabelsVisible: MutableState<Boolean>,
    onlyFavorites: Boolean,
    onToggleFavorites: (Boolean) -> Unit,
    showAdvancedFilters: MutableState<Boolean>,
    activeFilterCount: Int,
    onRefresh: () -> Unit,
    selectingTracksToHide: MutableState<Boolean>,
    onLoadPlaylists: () -> Unit,
    hiddenTracks: List<MusicTrack>,
    selectedTrackIdState: HiddenLibraryTrackIds,
    showCreatePlaylistDialog: MutableState<Boolean>,
    showHiddenTracksManager: MutableState<Boolean>,
    selectedTrackIdsToHide: Set<String>,
    showAllLibraryTags: MutableState<Boolean>,
    showAllHiddenTracks: MutableState<Boolean>,
    tagOptions: State<List<MusicFacetOption>>,
    selectedContextualTagKeys: Set<String>,
    toggleContextualTag: (String) -> Unit,
    onlyDownloaded: Boolean,
    onToggleDownloaded: (Boolean) -> Unit,
    playlists: List<MusicPlaylist>,
    selectedPlaylistId: MutableState<Int?>,
    playlistMenuExpanded: MutableState<Boolean>,
    playlistItems: Map<Int, Set<String>>,
    selectedFolder: MutableState<String>,
    folderMenuExpanded: MutableState<Boolean>,
    folderLabel: String,
    folderOptions: State<List<String>>,
    sortMenuExpanded: MutableState<Boolean>,
    sortMode: MutableState<LibrarySortMode>,
    selectedGenreKeysRaw: MutableState<String>,
    selectedMoodKeysRaw: MutableState<String>,
    selectedTagKeysRaw: MutableState<String>,
    renameTarget: MutableState<MusicPlaylist?>,
    deleteTarget: MutableState<MusicPlaylist?>,
) {
    // Children are stacked top to bottom with 10 dp between them. Each hidden AnimatedVisibility
    // child removes its own gap once its exit animation ends.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The label says "Local" when offline and "Federado" otherwise. A blank server label shows
        // as "-", so a label of "  " renders "Servidor: -" rather than trailing spaces.
        Text(
            if (offlineMode) {
                "Modo: Local · Servidor: ${activeServerLabel.ifBlank { "-" }}"
            } else {
                "Modo: Federado · Servidor: ${activeServerLabel.ifBlank { "-" }}"
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
        // The field is fully controlled: it shows query and reports edits only through onQuery. It
        // never updates itself, so the caller must feed the new text back. The focus requester
        // lets other code move focus here, and the trailing icon receives query and onQuery so it
        // can act on the current text.
        OutlinedTextField(
            value = query,
            onValueChange = onQuery,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(searchFocusRequester)
                .testTag("library_search_field"),
            label = {
                SearchFieldLabel(
                    metadataSearchEnabled = metadataSearchEnabled
                )
            },
            leadingIcon = {
                SearchFieldLeadingIcon()
            },
            trailingIcon = {
                SearchFieldTrailingIcon(
                    metadataSearchEnabled = metadataSearchEnabled,
                    onToggleSearchOnline = onToggleSearchOnline,
                    query = query,
                    onQuery = onQuery
                )
            },
            singleLine = true,
            shape = RoundedCornerShape(18.dp)
        )

        // Top-aligned row of scope buttons. When online, the link Surface sits at its own width
        // and the two weighted buttons split the rest equally.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The library scope counts as selected exactly when online search is off, so the two
            // scope buttons are never selected together. The handler is rebuilt only when the
            // onToggleSearchOnline instance changes.
            LibrarySearchScopeButton(
                selected = !searchOnlineEnabled,
                onClick = remember(onToggleSearchOnline) {
                    // Wraps the toggle callback as the click target for the library scope.
                    LibraryScopeClick(
                        onToggleSearchOnline = onToggleSearchOnline
                    )
                },
                label = "Biblioteca",
                icon = Icons.Outlined.LibraryMusic,
                testTag = "search_library_toggle",
                modifier = Modifier.weight(1f)
            )
            // The status dot appears only when the app is online and metadata search is off. For
            // example, offlineMode=false with metadataSearchEnabled=false shows the dot, and any
            // offline state hides it.
            LibrarySearchScopeButton(
                selected = searchOnlineEnabled,
                onClick = remember(onToggleSearchOnline) {
                    // Same remember key as the library button, so both handlers are swapped
                    // together when the callback changes.
                    InternetScopeClick(
                        onToggleSearchOnline = onToggleSearchOnline
                    )
                },
                label = "Internet",
                icon = Icons.Outlined.Search,
                testTag = "search_online_toggle",
                modifier = Modifier.weight(1f),
                statusDot = !offlineMode && !metadataSearchEnabled.value
            )
            // The link surface exists only online. It uses the secondary colour at 12% alpha as a
            // tint, with full secondary for its content.
            if (!offlineMode) {
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.secondary.copy(alpha = 0.12f),
                    contentColor = MaterialTheme.colorScheme.secondary,
                    content = {
                        SearchSurfaceContent(
                            onlineDownloadingUrls = onlineDownloadingUrls,
                            onClearInternetLink = onClearInternetLink,
                            directLinkUrl = directLinkUrl,
                            showDirectLinkDialog = showDirectLinkDialog
                        )
                    }
                )
            }
        }

        // Download and duplicate shortcuts appear only online. The queue count is just the current
        // list size, so an empty queue passes 0.
        if (!offlineMode) {
            DownloadActivityActions(
                queueCount = backgroundDownloadQueue.size,
                duplicateReviewCount = duplicateReviewCount,
                onLoadDownloadHistory = remember(onLoadDownloadHistory, showDownloadHistory) {
                    // Keyed on both the loader and the flag object, so replacing either builds a
                    // new handler that holds the current pair.
                    DownloadHistoryClick(
                        onLoadDownloadHistory = onLoadDownloadHistory,
                        showDownloadHistory = showDownloadHistory
                    )
                },
                onOpenDuplicateReviews = onOpenDuplicateReviews
            )
        }

        // Inside a Column this uses the default vertical enter and exit animations. It needs both
        // conditions: online search chosen and the app not offline.
        AnimatedVisibility(
            visible = searchOnlineEnabled && !offlineMode,
            content = {
                SearchOnlinePlaylistsToggle(
                    enabled = onlineSearchPlaylistsEnabled,
                    onToggleSearchOnlinePlaylists = onToggleSearchOnlinePlaylists
                )
            }
        )

        // View-mode row: the covers button and its label toggle sit on the left, and the list
        // button sits on the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Not wrapped in remember, so a new handler object is built on every recomposition. It
            // gets the prefs, haptics and the view-mode-name state it writes.
            LibraryCompactViewButton(
                selected = libraryViewMode == LibraryViewMode.COVERS,
                onClick = CoversViewClick(
                    libraryUiPrefs = libraryUiPrefs,
                    haptics = haptics,
                    libraryViewModeName = libraryViewModeName
                ),
                icon = Icons.Outlined.VideoLibrary,
                label = "Portadas",
                testTag = "library_view_covers"
            )
            // The label toggle exists only in covers mode. It slides in from half its width over
            // 280 ms while fading in over 180 ms. On exit it fades out in 140 ms, before its 220
            // ms slide finishes.
            AnimatedVisibility(
                visible = libraryViewMode == LibraryViewMode.COVERS,
                enter = slideInHorizontally(
                    animationSpec = tween(280),
                    initialOffsetX = { it / 2 }
                ) + fadeIn(
                    animationSpec = tween(180),
                    initialAlpha = 0f
                ),
                exit = slideOutHorizontally(
                    animationSpec = tween(220),
                    targetOffsetX = { it / 2 }
                ) + fadeOut(
                    animationSpec = tween(140),
                    targetAlpha = 0f
                ),
                content = {
                    LibraryCoverLabelToggle(
                        coverLabelsVisible = coverLabelsVisible,
                        libraryUiPrefs = libraryUiPrefs,
                        haptics = haptics
                    )
                }
            )
            // The weighted spacer takes all leftover width, which pushes the list button to the
            // far end of the row.
            Spacer(Modifier.weight(1f))
            // Mirror of the covers button: selected only in LIST mode, and also rebuilt each
            // recomposition.
            LibraryCompactViewButton(
                selected = libraryViewMode == LibraryViewMode.LIST,
                onClick = ListViewClick(
                    libraryUiPrefs = libraryUiPrefs,
                    haptics = haptics,
                    libraryViewModeName = libraryViewModeName
                ),
                icon = Icons.Outlined.LibraryMusic,
                label = "Lista",
                testTag = "library_view_list"
            )
        }

        // Toolbar row: a weighted favourites chip fills the space, followed by fixed-size icon
        // buttons.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Keyed on onlyFavorites as well as the callback, so each flip builds a new handler
            // holding the current flag value.
            AnimatedFavoriteFilterChip(
                selected = onlyFavorites,
                onClick = remember(onToggleFavorites, onlyFavorites) {
                    ToggleFavoritesAction(
                        onToggleFavorites = onToggleFavorites,
                        onlyFavorites = onlyFavorites
                    )
                },
                modifier = Modifier
                    .weight(1f)
                    .testTag("library_favorites_shortcut")
            )
            // Keyed on the state object, not its value, so the handler survives panel toggles. The
            // description adds the count when any filter is active, e.g. 3 gives "Filtros, 3
            // activos". "active" reflects whether the panel is open, not the filter count.
            LibraryToolbarIconButton(
                onClick = remember(showAdvancedFilters) {
                    FiltersClick(showAdvancedFilters = showAdvancedFilters)
                },
                icon = Icons.Outlined.Tune,
                contentDescription = if (activeFilterCount > 0) {
                    "Filtros, $activeFilterCount activos"
                } else {
                    "Filtros"
                },
                testTag = "library_filters",
                active = showAdvancedFilters.value
            )
            // Refresh is disabled offline and otherwise calls the caller's callback directly.
            LibraryToolbarIconButton(
                onClick = onRefresh,
                icon = Icons.Outlined.Refresh,
                contentDescription = "Actualizar biblioteca",
                testTag = "library_refresh",
                enabled = !offlineMode
            )
            // Remembered on the selection-mode state only. The handler also holds
            // selectedTrackIdState as it was when built. The description and highlight both follow
            // the current selection-mode value.
            LibraryToolbarIconButton(
                onClick = remember(selectingTracksToHide) {
                    HiddenSelectionClick(
                        selectedTrackIdState = selectedTrackIdState,
                        selectingTracksToHide = selectingTracksToHide
                    )
                },
                icon = Icons.Outlined.CheckCircle,
                contentDescription = if (selectingTracksToHide.value) {
                    "Cancelar selección múltiple"
                } else {
                    "Seleccionar varias canciones"
                },
                testTag = "library_hide_selection_toggle",
                active = selectingTracksToHide.value
            )
            LibraryToolbarIconButton(
                onClick = remember(onLoadPlaylists) {
                    CreatePlaylistClick(
                        onLoadPlaylists = onLoadPlaylists,
                        showCreatePlaylistDialog = showCreatePlaylistDialog
                    )
                },
                icon = Icons.AutoMirrored.Outlined.PlaylistAdd,
                contentDescription = "Crear playlist",
                testTag = "library_playlist_create"
            )
            // Remembered with no keys, so this handler is built once and keeps the
            // showHiddenTracksManager object from that first composition. With two hidden tracks
            // the description ends in "(2)", and the button stays highlighted while any track is
            // hidden.
            LibraryToolbarIconButton(
                onClick = remember {
                    OpenHiddenTracksManager(
                        showHiddenTracksManager = showHiddenTracksManager
                    )
                },
                icon = Icons.Outlined.VisibilityOff,
                contentDescription = if (hiddenTracks.isEmpty()) {
                    "Gestionar canciones ocultas"
                } else {
                    "Gestionar canciones ocultas (${hiddenTracks.size})"
                },
                testTag = "library_hidden_tracks_manager",
                active = hiddenTracks.isNotEmpty()
            )
        }

        // Shown while multi-select is on. It enters by fading over 180 ms while expanding from the
        // top and sliding down from a third of its height over 260 ms. It leaves by fading over
        // 140 ms while shrinking toward the top and sliding up a quarter of its height over 220
        // ms.
        AnimatedVisibility(
            visible = selectingTracksToHide.value,
            enter = fadeIn(animationSpec = tween(180), initialAlpha = 0f) +
                    expandVertically(animationSpec = tween(260), expandFrom = Alignment.Top) +
                    slideInVertically(animationSpec = tween(260), initialOffsetY = { -it / 3 }),
            exit = fadeOut(animationSpec = tween(140), targetAlpha = 0f) +
                    shrinkVertically(animationSpec = tween(220), shrinkTowards = Alignment.Top) +
                    slideOutVertically(animationSpec = tween(220), targetOffsetY = { -it / 4 }),
            content = {
                HiddenTracksPanel(
                    selectedTrackIdsToHide = selectedTrackIdsToHide,
                    selectingTracksToHide = selectingTracksToHide,
                    selectedTrackIdState = selectedTrackIdState
                )
            }
        )

        // Shown while the filters flag is true. The panel gets the shared MutableStates and
        // callbacks, so its changes to folder, sort, playlist or tag selections write straight
        // into the caller's state. It also receives the same activeFilterCount that the toolbar
        // describes.
        AnimatedVisibility(
            visible = showAdvancedFilters.value,
            content = {
                LibraryFiltersPanel(
                    metadataSearchEnabled = metadataSearchEnabled,
                    onToggleSearchOnline = onToggleSearchOnline,
                    showAllLibraryTags = showAllLibraryTags,
                    hiddenTracks = hiddenTracks,
                    showAllHiddenTracks = showAllHiddenTracks,
                    tagOptions = tagOptions,
                    selectedContextualTagKeys = selectedContextualTagKeys,
                    toggleContextualTag = toggleContextualTag,
                    offlineMode = offlineMode,
                    onlyDownloaded = onlyDownloaded,
                    onToggleDownloaded = onToggleDownloaded,
                    playlists = playlists,
                    onLoadPlaylists = onLoadPlaylists,
                    selectedPlaylistId = selectedPlaylistId,
                    playlistMenuExpanded = playlistMenuExpanded,
                    playlistItems = playlistItems,
                    selectedFolder = selectedFolder,
                    folderMenuExpanded = folderMenuExpanded,
                    folderLabel = folderLabel,
                    folderOptions = folderOptions,
                    sortMenuExpanded = sortMenuExpanded,
                    sortMode = sortMode,
                    onQuery = onQuery,
                    onToggleFavorites = onToggleFavorites,
                    selectedGenreKeysRaw = selectedGenreKeysRaw,
                    selectedMoodKeysRaw = selectedMoodKeysRaw,
                    selectedTagKeysRaw = selectedTagKeysRaw,
                    activeFilterCount = activeFilterCount,
                    renameTarget = renameTarget,
                    deleteTarget = deleteTarget
                )
            }
        )
    }
}
