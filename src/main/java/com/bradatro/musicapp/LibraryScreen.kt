/*
 * Builds the Library screen as one lazy grid: the search and filter panel first, then selection,
 * download queue, online search, sync, jam and status rows, then the filtered local tracks.
 * Dialogs are composed after the grid. SimpleLibraryScreen keeps nearly all UI state in remembered
 * values: twelve boolean flags, filter strings, targets and the hidden and selected id sets. View
 * settings and hidden ids are seeded from a private SharedPreferences file, while the track data
 * and every action come from the caller. libraryVisibleTracks takes all filter inputs as
 * parameters and returns the displayed order, and the screen recomputes it under a remember keyed
 * on the filter state. LibraryFiltersPanel only forwards its parameters to LibraryScreenContent
 * within its AnimatedVisibilityScope.
 */
package com.bradatro.musicapp

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicDownloadHistoryItem
import com.bradatro.musicapp.data.MusicFacetKind
import com.bradatro.musicapp.data.MusicFacetOption
import com.bradatro.musicapp.data.MusicInternetItem
import com.bradatro.musicapp.data.MusicInternetResolution
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.buildMusicFacetOptions
import com.bradatro.musicapp.data.filterHiddenLibraryTracks
import com.bradatro.musicapp.data.filterTracks
import com.bradatro.musicapp.data.filterTracksByMetadataQuery
import com.bradatro.musicapp.data.filterTracksByMusicFacets
import com.bradatro.musicapp.data.rankTracksBySearchRelevance
import com.bradatro.musicapp.player.PlayerUiState

/** The filter panel of the search panel (LibraryScreenContent draws it). */
@Composable
internal fun AnimatedVisibilityScope.LibraryFiltersPanel(
    metadataSearchEnabled: MutableState<Boolean>, onToggleSearchOnline: (Boolean) -> Unit, showAllLibraryTags: MutableState<Boolean>,
    hiddenTracks: List<MusicTrack>, showAllHiddenTracks: MutableState<Boolean>, tagOptions: State<List<MusicFacetOption>>,
    selectedContextualTagKeys: Set<String>, toggleContextualTag: (String) -> Unit, offlineMode: Boolean, onlyDownloaded: Boolean,
    onToggleDownloaded: (Boolean) -> Unit, playlists: List<MusicPlaylist>, onLoadPlaylists: () -> Unit,
    selectedPlaylistId: MutableState<Int?>, playlistMenuExpanded: MutableState<Boolean>, playlistItems: Map<Int, Set<String>>,
    selectedFolder: MutableState<String>, folderMenuExpanded: MutableState<Boolean>, folderLabel: String,
    folderOptions: State<List<String>>, sortMenuExpanded: MutableState<Boolean>, sortMode: MutableState<LibrarySortMode>,
    onQuery: (String) -> Unit, onToggleFavorites: (Boolean) -> Unit, selectedGenreKeysRaw: MutableState<String>,
    selectedMoodKeysRaw: MutableState<String>, selectedTagKeysRaw: MutableState<String>, activeFilterCount: Int,
    renameTarget: MutableState<MusicPlaylist?>, deleteTarget: MutableState<MusicPlaylist?>,
) = LibraryScreenContent(
    metadataSearchEnabled, onToggleSearchOnline, showAllLibraryTags, hiddenTracks, showAllHiddenTracks, tagOptions,
    selectedContextualTagKeys, toggleContextualTag, offlineMode, onlyDownloaded, onToggleDownloaded, playlists, onLoadPlaylists,
    selectedPlaylistId, playlistMenuExpanded, playlistItems, selectedFolder, folderMenuExpanded, folderLabel, folderOptions,
    sortMenuExpanded, sortMode, onQuery, onToggleFavorites, selectedGenreKeysRaw, selectedMoodKeysRaw, selectedTagKeysRaw,
    activeFilterCount, renameTarget, deleteTarget
)(this)

/** Local search, filters, sort and the ordered, filtered track list of the Library. */
internal fun libraryVisibleTracks(
    tracks: List<MusicTrack>, hiddenIds: Set<String>, showAllHidden: Boolean, query: String, metadataSearch: Boolean,
    onlyFavorites: Boolean, onlyDownloaded: Boolean, downloadedIds: Set<String>, folder: String, playlistId: Int?,
    playlistItems: Map<Int, Set<String>>, genres: Set<String>, moods: Set<String>, tags: Set<String>,
    sortMode: LibrarySortMode, lastPlayedTrackId: String?, username: String, sharedOrderSeed: Long
): List<MusicTrack> {
    // Hidden tracks are handled first, and filterHiddenLibraryTracks receives the query and
    // showAllHidden as well as the hidden ids.
    var list = filterHiddenLibraryTracks(tracks, hiddenIds, query, showAllHidden)
    // With metadata search on, the query is applied by filterTracksByMetadataQuery and
    // filterTracks gets "", so the text isn't applied twice. The favourites and downloaded filters
    // apply either way.
    list = if (metadataSearch) filterTracks(filterTracksByMetadataQuery(list, query), "", onlyFavorites, onlyDownloaded, downloadedIds)
    else filterTracks(list, query, onlyFavorites, onlyDownloaded, downloadedIds)
    // A track's folder must equal the selection or sit under it at a path boundary. Selecting
    // "rock" keeps "rock" and "rock/80s" but not "rockabilly". Only the track's folder is
    // normalized; the selected folder is compared as given.
    if (folder.isNotBlank()) list = list.filter { val f = it.folder.normalizeFolderPath(); f == folder || f.startsWith("$folder/") }
    // An id with no entry in playlistItems becomes an empty set, so the list ends up empty rather
    // than unfiltered.
    if (playlistId != null) playlistItems[playlistId].orEmpty().let { ids -> list = list.filter { it.id in ids } }
    list = filterTracksByMusicFacets(list, genres, moods, tags)
    // A non-blank query without metadata search ranks by relevance and ignores sortMode; for
    // example, "love" in AZ mode comes back in relevance order. Otherwise sortMode decides. RECENT
    // and any other mode fall through to orderRecentLibraryTracks, which gets the username, the
    // shared seed and the prioritize flag.
    return when {
        query.isNotBlank() && !metadataSearch -> rankTracksBySearchRelevance(list, query)
        // Titles are lowercased so the order is case-insensitive.
        sortMode == LibrarySortMode.AZ -> list.sortedBy { it.displayTitle.lowercase() }
        sortMode == LibrarySortMode.GROUP -> list.sortedWith(TrackFolderComparator())
        // true sorts after false ascending, so descending puts the last-played track first.
        // Kotlin's sort is stable, so the rest keep their filtered order.
        sortMode == LibrarySortMode.PLAYED -> list.sortedByDescending { it.id == lastPlayedTrackId }
        else -> orderRecentLibraryTracks(list, username, sharedOrderSeed, shouldPrioritizePersonalRecentTracks(query, folder, playlistId, true))
    }
}

/**
 * Takes the data and callbacks from its caller. The screen-local state below is remembered per
 * composition, so it resets when the screen leaves composition.
 */
@Composable
fun SimpleLibraryScreen(
    tracks: List<MusicTrack>, playlists: List<MusicPlaylist>, playlistItems: Map<Int, Set<String>>, playlistLoading: Boolean,
    playlistItemOrder: Map<Int, List<String>>, lastPlayedTrackId: String?, playerState: PlayerUiState, queuedTrackIds: Set<String>,
    downloadedTrackIds: Set<String>, downloadingTrackIds: Set<String>, query: String, onlyFavorites: Boolean, onlyDownloaded: Boolean,
    searchOnlineEnabled: Boolean, searchOnlinePlaylistsEnabled: Boolean, onlineSearchLoading: Boolean,
    onlineSearchResults: List<MusicInternetItem>, onlineSearchError: String?, onlineSearchStatus: String?, onlineSearchQuery: String,
    onlineSearchCanLoadMore: Boolean, onlineDownloadingUrls: Set<String>, onlineDownloadProgress: Map<String, OnlineDownloadProgress>,
    directLinkLoading: Boolean, directLinkResolution: MusicInternetResolution?, directLinkError: String?, internetDuplicateReviewsCount: Int,
    onQueryChange: (String) -> Unit, onFavoritesChange: (Boolean) -> Unit, onDownloadedChange: (Boolean) -> Unit,
    onSearchOnlineChange: (Boolean) -> Unit, onSearchOnlinePlaylistsChange: (Boolean) -> Unit, onOnlineSearchLoadMore: () -> Unit,
    onResolveInternetLink: (String) -> Unit, onClearInternetLink: () -> Unit,
    onDownloadInternetSelection: (List<MusicInternetItem>, Boolean, String) -> Unit, onOpenInternetDuplicateReviews: () -> Unit,
    onRefresh: () -> Unit, onLoadPlaylists: () -> Unit, onCreatePlaylist: (String) -> Unit, onRenamePlaylist: (Int, String) -> Unit,
    onDeletePlaylist: (Int) -> Unit, offlineMode: Boolean, offlineStatusLabel: String, onPlay: (MusicTrack) -> Unit,
    onPlayTracks: (List<MusicTrack>) -> Unit, onQueue: (MusicTrack) -> Unit, onSaveToPlaylist: (MusicTrack) -> Unit,
    onToggleFavorite: (MusicTrack) -> Unit, onAddTrackToPlaylist: (Int, List<MusicTrack>) -> Unit,
    onCreatePlaylistWithTracks: (String, List<MusicTrack>) -> Unit, onAddTracksToFavorites: (List<MusicTrack>) -> Unit,
    onDownload: (MusicTrack) -> Unit, onEditMetadata: (MusicTrack, String, String, String, (String?) -> Unit) -> Unit,
    isAdmin: Boolean, deletingTrackId: String?, actionMessage: String?, actionError: String?, jamError: String?,
    onRefreshJam: () -> Unit, catalogSyncPhase: CatalogSyncPhase, catalogSyncMessage: String?, onDelete: (MusicTrack) -> Unit,
    username: String, onPreviewOnlineTrack: (MusicInternetItem) -> Unit, onDownloadOnlineTrack: (MusicInternetItem, Boolean) -> Unit,
    downloadHistory: DownloadHistoryUiState, onRefreshDownloadHistory: (Boolean) -> Unit,
    onRetryDownload: (MusicDownloadHistoryItem) -> Unit, onDeleteHistoryItem: (MusicDownloadHistoryItem) -> Unit,
    openWithFavorites: Boolean, openWithPlaylistId: Int?, openWithGenre: String?, openWithMood: String?, openWithTag: String?,
    onOpenFavoritesConsumed: () -> Unit, onOpenPlaylistConsumed: () -> Unit, onOpenGenreConsumed: () -> Unit,
    onOpenMoodConsumed: () -> Unit, onOpenTagConsumed: () -> Unit, sharedOrderSeed: Long,
    onPlayerCollapseProgressChange: (Float) -> Unit, modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val haptics = LocalHapticFeedback.current
    // Opened once per entry into composition; the same prefs object is passed to every helper that
    // reads or writes library settings.
    val prefs = remember { context.getSharedPreferences(LIBRARY_UI_PREFS, Context.MODE_PRIVATE) }
    val gridState = rememberLazyGridState()
    val searchFocusRequester = remember { FocusRequester() }
    // The initial values come from prefs only once. Later changes happen through helpers that get
    // both the state and prefs, such as pinchToZoom with gridSizeName.
    val viewModeName = remember { mutableStateOf(libraryViewModeName(prefs)) }
    val gridSizeName = remember { mutableStateOf(libraryGridSizeName(prefs)) }
    val coverLabelsVisible = remember { mutableStateOf(libraryCoverLabels(prefs)) }
    val randomizePlayResults = remember { mutableStateOf(libraryRandomizeResults(prefs)) }
    // HiddenLibraryTrackIds serves both the hidden set and the multi-select set. The selection
    // always starts empty.
    val hiddenTrackIdState = remember { HiddenLibraryTrackIds(libraryHiddenTrackIds(prefs)) }
    val selectedTrackIdState = remember { HiddenLibraryTrackIds(emptySet()) }
    // Holds the tracks hidden most recently; the undo row is shown while this list is non-empty.
    val hiddenTrackUndoTargets = remember { mutableStateOf(emptyList<MusicTrack>()) }
    val metadataSearchEnabled = remember { MetadataSearchEnabledState() }
    // Twelve flags share one list. Destructuring takes indices 0–4 and the next lines take 5–11 by
    // index, so the list size must reach index 11.
    val flags = remember { List(12) { mutableStateOf(false) } }
    val (selectingTracksToHide, showAdvancedFilters, showAllLibraryTags, showAllHiddenTracks, showCreatePlaylistDialog) = flags
    val showHiddenTracksManager = flags[5]; val showDownloadHistory = flags[6]; val playlistMenuExpanded = flags[7]
    val folderMenuExpanded = flags[8]; val sortMenuExpanded = flags[9]; val showDirectLinkDialog = flags[10]; val showSelectionPicker = flags[11]
    val directLinkUrl = remember { mutableStateOf("") }
    val selectedPlaylistId = remember { mutableStateOf<Int?>(null) }
    val selectedFolder = remember { mutableStateOf("") }
    val sortMode = remember { mutableStateOf(LibrarySortMode.RECENT) }
    val genresRaw = remember { mutableStateOf("") }
    val moodsRaw = remember { mutableStateOf("") }
    val tagsRaw = remember { mutableStateOf("") }
    val renameTarget = remember { mutableStateOf<MusicPlaylist?>(null) }
    val deleteTarget = remember { mutableStateOf<MusicPlaylist?>(null) }
    val metadataEditTarget = remember { mutableStateOf<MusicTrack?>(null) }
    val deleteTrackTarget = remember { mutableStateOf<MusicTrack?>(null) }
    val pinchPreviewZoom = remember { mutableFloatStateOf(1f) }
    val onlineDownloadDestinationItem = remember { mutableStateOf<MusicInternetItem?>(null) }

    // One-shot requests from Home (genre, mood, tag, favourites) and elsewhere (a playlist).
    LaunchedEffect(openWithFavorites, openWithPlaylistId, openWithGenre, openWithMood, openWithTag) {
        // Each request is applied and then reported as consumed, so when the caller resets them
        // the effect reruns with false or null and does nothing. A genre, mood or tag request
        // replaces the whole raw string instead of adding to it.
        if (openWithFavorites) { onFavoritesChange(true); onOpenFavoritesConsumed() }
        openWithPlaylistId?.let { selectedPlaylistId.value = it; onLoadPlaylists(); onOpenPlaylistConsumed() }
        openWithGenre?.let { genresRaw.value = it; onOpenGenreConsumed() }
        openWithMood?.let { moodsRaw.value = it; onOpenMoodConsumed() }
        openWithTag?.let { tagsRaw.value = it; onOpenTagConsumed() }
    }
    // Runs once per entry into composition and reports a collapse progress of 0.
    LaunchedEffect(Unit) { onPlayerCollapseProgressChange(0f) }

    // Inside remember(tracks), so the tag options are rebuilt only for a new tracks list.
    val tagOptions = remember(tracks) { derivedStateOf { buildMusicFacetOptions(tracks, MusicFacetKind.TAG) } }
    // Both producers restart when tracks change. Until the first value is set they hold an empty
    // folder list and an empty online index.
    val folderOptions = produceState(emptyList<String>(), tracks) { value = tracks.simpleLibraryFolderOptions() }
    val onlineIndex = produceState(OnlineLibraryIndex(emptySet()), tracks) { value = tracks.simpleLibraryOnlineIndex() }
    // tagKeys is parsed once per composition and reused by the filter call, the filter count and
    // the panel; genres and moods are parsed inside the remember block.
    val tagKeys = facetKeySet(tagsRaw.value)
    val filtered = remember(
        tracks, hiddenTrackIdState.ids, showAllHiddenTracks.value, query, metadataSearchEnabled.value, onlyFavorites, onlyDownloaded,
        downloadedTrackIds, selectedFolder.value, selectedPlaylistId.value, playlistItems, genresRaw.value, moodsRaw.value, tagsRaw.value,
        sortMode.value, lastPlayedTrackId
    ) {
        libraryVisibleTracks(
            tracks, hiddenTrackIdState.ids, showAllHiddenTracks.value, query, metadataSearchEnabled.value, onlyFavorites, onlyDownloaded,
            downloadedTrackIds, selectedFolder.value, selectedPlaylistId.value, playlistItems, facetKeySet(genresRaw.value),
            facetKeySet(moodsRaw.value), tagKeys, sortMode.value, lastPlayedTrackId, username, sharedOrderSeed
        )
    }
    // Taken from the full tracks list, so hidden ids whose tracks are no longer present don't
    // appear in the manager.
    val hiddenTracks = tracks.filter { it.id in hiddenTrackIdState.ids }
    // Counts the true entries, so the result is between 0 and 10; a non-blank query plus
    // favourites gives 2. Tags count by parsed keys, while genres and moods count by non-blank raw
    // text.
    val activeFilterCount = listOf(
        query.isNotBlank(), onlyFavorites, onlyDownloaded, selectedFolder.value.isNotBlank(), selectedPlaylistId.value != null,
        genresRaw.value.isNotBlank(), moodsRaw.value.isNotBlank(), tagKeys.isNotEmpty(), metadataSearchEnabled.value, showAllHiddenTracks.value
    ).count { it }
    val viewMode = libraryViewModeFromName(viewModeName.value)
    val gridSize = libraryGridSizeFromName(gridSizeName.value)
    val backgroundQueue = backgroundDownloadQueueItems(directLinkResolution, onlineDownloadingUrls, onlineDownloadProgress, downloadHistory.items)
    // Selected tracks come out in tracks order, not in the order they were tapped.
    val selected = tracks.filter { it.id in selectedTrackIdState.ids }

    // List mode uses a fixed column count for the grid size. Other modes use adaptive cells whose
    // minimum width follows the grid size scaled by the pinch zoom.
    LazyVerticalGrid(
        columns = if (viewMode == LibraryViewMode.LIST) GridCells.Fixed(libraryListColumnCount(gridSize))
        else GridCells.Adaptive(libraryGridPreviewMinSize(gridSize, pinchPreviewZoom.floatValue).dp),
        modifier = modifier.pointerInput(Unit) { awaitEachGesture { pinchToZoom(pinchPreviewZoom, gridSizeName, prefs, haptics) } },
        state = gridState,
        contentPadding = PaddingValues(bottom = 96.dp),
        horizontalArrangement = Arrangement.spacedBy(gridSize.gridSpacingDp.dp),
        verticalArrangement = Arrangement.spacedBy(gridSize.gridSpacingDp.dp),
    ) {
        // Full-span items take the whole row in both list and adaptive layouts.
        item(key = "search", span = SimpleLibraryFullSpan) {
            with(LibrarySearchPanelItem(
                offlineMode, offlineStatusLabel, searchFocusRequester, query, onQueryChange, backgroundQueue, internetDuplicateReviewsCount,
                onRefreshDownloadHistory, showDownloadHistory, onOpenInternetDuplicateReviews, searchOnlineEnabled, metadataSearchEnabled,
                onSearchOnlineChange, onlineDownloadingUrls, onClearInternetLink, directLinkUrl, showDirectLinkDialog,
                searchOnlinePlaylistsEnabled, onSearchOnlinePlaylistsChange, viewMode, prefs, haptics, viewModeName, coverLabelsVisible,
                onlyFavorites, onFavoritesChange, showAdvancedFilters, activeFilterCount, onRefresh, selectingTracksToHide, onLoadPlaylists,
                hiddenTracks, selectedTrackIdState, showCreatePlaylistDialog, showHiddenTracksManager, selectedTrackIdState.ids,
                showAllLibraryTags, showAllHiddenTracks, tagOptions, tagKeys, { toggleFacetKey(tagsRaw, it) }, onlyDownloaded,
                onDownloadedChange, playlists, selectedPlaylistId, playlistMenuExpanded, playlistItems, selectedFolder, folderMenuExpanded,
                selectedFolder.value.ifBlank { "Todas" }, folderOptions, sortMenuExpanded, sortMode, genresRaw, moodsRaw, tagsRaw,
                renameTarget, deleteTarget,
            )) { Content() }
        }
        // The action row shows only in selection mode with at least one track selected.
        if (selectingTracksToHide.value && selected.isNotEmpty()) {
            item(key = "selection", span = SimpleLibraryFullSpan) {
                // Hiding goes through hideTrackFromLibrary one track at a time, recording undo
                // targets, and then the selection is cleared and selection mode left.
                LibrarySelectionActions(
                    selected, onPlayTracks, onQueue, { showSelectionPicker.value = true },
                    { selected.forEach { hideTrackFromLibrary(prefs, hiddenTrackIdState, haptics, hiddenTrackUndoTargets, it) }; ClearTrackSelection(selectedTrackIdState, selectingTracksToHide)() }
                )
            }
        }
        // The background download queue is hidden in offline mode even when it has items.
        if (!offlineMode && backgroundQueue.isNotEmpty()) {
            item(key = "download_queue", span = SimpleLibraryQueueSpan) {
                SimpleLibraryDownloadQueueItem(backgroundQueue, onlineDownloadingUrls, onlineSearchStatus.orEmpty(), onRefreshDownloadHistory, showDownloadHistory)(this)
            }
        }
        // Online results need online search switched on, online mode and a non-blank query; the
        // local results below are still drawn.
        if (searchOnlineEnabled && !offlineMode && query.isNotBlank()) {
            item(key = "online_header", span = SimpleLibraryFullLineSpan) {
                OnlineSearchHeaderItem(onlineSearchQuery, searchOnlinePlaylistsEnabled, onlineSearchLoading, onlineSearchResults, onlineSearchError.orEmpty(), onlineSearchStatus.orEmpty(), query)
            }
            // No key is given, so these items are identified by position.
            items(
                onlineSearchResults.size,
                itemContent = { i -> SimpleLibraryOnlineResultContent(
                    onlineSearchResults, viewMode, gridSize, onlineDownloadingUrls, onlineDownloadProgress, coverLabelsVisible, onlineIndex,
                    onClearInternetLink, onResolveInternetLink, showDirectLinkDialog, directLinkUrl, onlineDownloadDestinationItem
                )(this, i) }
            )
            // Shown only while the caller says more results exist; the loading flag goes to the
            // item.
            if (onlineSearchCanLoadMore) item(key = "online_more", span = SimpleLibraryFullLineSpan2) { LoadMoreOnlineItem(onlineSearchLoading, onOnlineSearchLoadMore) }
        }
        // The sync row disappears only when the phase is Idle.
        if (catalogSyncPhase != CatalogSyncPhase.Idle) {
            item(key = "sync", span = SimpleLibraryFullSpan) { CatalogSyncItem(catalogSyncPhase, catalogSyncMessage.orEmpty(), tracks) }
        }
        // A non-null jam error adds a row offering onRefreshJam.
        jamError?.let { error -> item(key = "jam", span = SimpleLibraryFullSpan) { JamActionItem(error, onRefreshJam) } }
        // The status row shows for any non-null error, even a blank one, but for a message only
        // when it isn't blank.
        if (actionError != null || !actionMessage.isNullOrBlank()) {
            item(key = "action_status", span = SimpleLibraryFullSpan) { SimpleLibraryTrackActionItem(actionError, onRefresh, tracks, actionMessage.orEmpty())(this) }
        }
        if (hiddenTrackUndoTargets.value.isNotEmpty()) {
            item(key = "hidden_undo", span = SimpleLibraryFullSpan) {
                Row(Modifier.fillMaxWidth().testTag("library_hidden_undo"), verticalAlignment = Alignment.CenterVertically) {
                    Text("Ocultaste ${hiddenTrackUndoTargets.value.size} de la biblioteca", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    // The undo action gets the current list value together with the state, so it
                    // can write the undo list back.
                    TextButton(onClick = UndoHiddenTracksAction(hiddenTrackUndoTargets.value, prefs, hiddenTrackIdState, haptics, hiddenTrackUndoTargets)) { Text("Deshacer") }
                }
            }
        }
        // The header is shown even when nothing matches.
        item(key = "header", span = SimpleLibraryFullSpan) { SimpleLibraryHeaderItem(filtered)(this) }
        // The empty item receives the setters for every filter, while the play row and tracks need
        // at least one match.
        if (filtered.isEmpty()) {
            item(key = "empty", span = SimpleLibraryFullSpan) {
                FilteredEmptyItem(
                    onlyFavorites, onQueryChange, onFavoritesChange, onDownloadedChange, onSearchOnlineChange, selectedFolder, selectedPlaylistId,
                    genresRaw, moodsRaw, tagsRaw, metadataSearchEnabled, showAllHiddenTracks, sortMode
                )(this)
            }
        } else {
            // The play row gets the filtered list and the randomize setting, with prefs and
            // haptics.
            item(key = "play_results", span = SimpleLibraryFullSpan) { SimpleLibraryRowItem(onPlayTracks, filtered, randomizePlayResults, prefs, haptics)(this) }
            // Each key is SimpleLibraryItemKey(track) when that returns non-null, otherwise the
            // track id.
            items(
                filtered.size,
                key = LibraryGridKeyProvider({ SimpleLibraryItemKey(it) ?: it.id }, filtered),
                itemContent = { i -> LibraryGridItemContent(
                    filtered, playerState, queuedTrackIds, downloadedTrackIds, downloadingTrackIds, viewMode, gridSize,
                    selectedTrackIdState.ids, isAdmin, deletingTrackId, hiddenTrackIdState.ids, coverLabelsVisible, selectingTracksToHide,
                    selectedTrackIdState, onPlay, onQueue, onDownload, onSaveToPlaylist, onToggleFavorite, metadataEditTarget,
                    { deleteTrackTarget.value = it }, prefs, hiddenTrackIdState, haptics, hiddenTrackUndoTargets
                )(this, i) }
            )
        }
    }

    // The dialogs are composed after the grid and are each gated by their own state.
    if (showDownloadHistory.value) {
        DownloadHistoryDialog(downloadHistory, isAdmin, onRefreshDownloadHistory, onRetryDownload, onDeleteHistoryItem) { showDownloadHistory.value = false }
    }
    if (showDirectLinkDialog.value) {
        InternetLinkDownloadDialog(
            directLinkUrl, directLinkLoading, directLinkResolution, directLinkError, tracks, onlineDownloadingUrls, onlineDownloadProgress,
            onResolveInternetLink, onDownloadInternetSelection
        ) { showDirectLinkDialog.value = false }
    }
    // The in-library check uses onlineIndex, which stays empty until its producer has run for the
    // current tracks.
    onlineDownloadDestinationItem.value?.let { item ->
        OnlineTrackActionDialog(item, isOnlineItemInLibrary(item, onlineIndex.value), onDownloadOnlineTrack) { onlineDownloadDestinationItem.value = null }
    }
    // The selection-done callback clears the selection with the same ClearTrackSelection call the
    // hide action uses.
    LibraryDialogs(
        playlists, showCreatePlaylistDialog, onCreatePlaylist, renameTarget, onRenamePlaylist, deleteTarget, onDeletePlaylist,
        metadataEditTarget, onEditMetadata, deleteTrackTarget, onDelete, showHiddenTracksManager, hiddenTracks, prefs,
        hiddenTrackIdState, haptics, showSelectionPicker, selected, onAddTrackToPlaylist, onCreatePlaylistWithTracks, onAddTracksToFavorites,
        { ClearTrackSelection(selectedTrackIdState, selectingTracksToHide)() }
    )
}
