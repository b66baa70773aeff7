package com.bradatro.musicapp

import android.content.SharedPreferences
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicFacetOption
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack

// Small pieces of the Library screen: toolbar buttons, filter chips and menus, the accessors of
// the screen's remembered states (saved in the library's SharedPreferences where they persist).

internal const val LIBRARY_UI_PREFS = "library_ui"
private const val KEY_VIEW_MODE = "view_mode"
private const val KEY_GRID_SIZE = "grid_size"
private const val KEY_COVER_LABELS = "cover_labels"
private const val KEY_RANDOMIZE = "randomize_results"
internal const val KEY_HIDDEN_TRACKS = "hidden_track_ids"

internal fun String.normalizeFolderPath(): String = replace('\\', '/').trim().trim('/')

internal fun libraryViewModeName(prefs: SharedPreferences) = prefs.getString(KEY_VIEW_MODE, null).orEmpty()
internal fun libraryGridSizeName(prefs: SharedPreferences) = prefs.getString(KEY_GRID_SIZE, null).orEmpty()
internal fun libraryCoverLabels(prefs: SharedPreferences) = prefs.getBoolean(KEY_COVER_LABELS, true)
internal fun libraryRandomizeResults(prefs: SharedPreferences) = prefs.getBoolean(KEY_RANDOMIZE, false)
internal fun libraryHiddenTrackIds(prefs: SharedPreferences): Set<String> = prefs.getStringSet(KEY_HIDDEN_TRACKS, null).orEmpty()

internal fun getLibraryGridSizeName(state: MutableState<String>) = state.value
internal fun setPinchPreviewZoom(state: androidx.compose.runtime.MutableFloatState, zoom: Float) { state.floatValue = zoom }
internal fun setSelectionMode(state: MutableState<Boolean>, on: Boolean) { state.value = on }
internal fun isSelectionMode(state: MutableState<Boolean>) = state.value
internal fun hiddenLibrarySelectionMode(state: MutableState<Boolean>) = state.value
internal fun setHiddenLibrarySelectionMode(state: MutableState<Boolean>, on: Boolean) { state.value = on }
internal fun setSelectingTracksToHide(state: MutableState<Boolean>, on: Boolean) { state.value = on }
internal fun isRandomizePlayResults(state: MutableState<Boolean>) = state.value
internal fun List<MusicTrack>.preparePlayResults(randomize: Boolean) = if (randomize) shuffled() else this

internal fun updateLibraryGridSize(prefs: SharedPreferences, haptics: HapticFeedback, name: MutableState<String>, size: LibraryGridSize) {
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    name.value = size.name
    prefs.edit().putString(KEY_GRID_SIZE, size.name).apply()
}

internal fun updateLibraryViewMode(libraryUiPrefs: SharedPreferences, haptics: HapticFeedback, libraryViewModeName: MutableState<String>, nextMode: LibraryViewMode) {
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    libraryViewModeName.value = nextMode.name
    libraryUiPrefs.edit().putString(KEY_VIEW_MODE, nextMode.name).apply()
}

internal fun toggleCoverLabels(prefs: SharedPreferences, haptics: HapticFeedback, visible: MutableState<Boolean>) {
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    visible.value = !visible.value
    prefs.edit().putBoolean(KEY_COVER_LABELS, visible.value).apply()
}

internal fun toggleRandomizePlayResults(prefs: SharedPreferences, haptics: HapticFeedback, randomize: MutableState<Boolean>) {
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    randomize.value = !randomize.value
    prefs.edit().putBoolean(KEY_RANDOMIZE, randomize.value).apply()
}

/** Hides a track from the library (kept in the prefs) and offers it for undo. */
internal fun hideTrackFromLibrary(
    prefs: SharedPreferences, hidden: HiddenLibraryTrackIds, haptics: HapticFeedback,
    undoTargets: MutableState<List<MusicTrack>>, track: MusicTrack
) {
    if (!hidden.hide(track.id)) return
    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    prefs.edit().putStringSet(KEY_HIDDEN_TRACKS, hidden.ids).apply()
    undoTargets.value = undoTargets.value + track
}

internal fun restoreTracksToLibrary(prefs: SharedPreferences, hidden: HiddenLibraryTrackIds, haptics: HapticFeedback, tracks: List<MusicTrack>) {
    tracks.forEach { hidden.restore(it.id) }
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    prefs.edit().putStringSet(KEY_HIDDEN_TRACKS, hidden.ids).apply()
}

internal fun CoversViewClick(libraryUiPrefs: SharedPreferences, haptics: HapticFeedback, libraryViewModeName: MutableState<String>): () -> Unit =
    { updateLibraryViewMode(libraryUiPrefs, haptics, libraryViewModeName, LibraryViewMode.COVERS) }

internal fun ListViewClick(libraryUiPrefs: SharedPreferences, haptics: HapticFeedback, libraryViewModeName: MutableState<String>): () -> Unit =
    { updateLibraryViewMode(libraryUiPrefs, haptics, libraryViewModeName, LibraryViewMode.LIST) }

internal fun FiltersClick(showAdvancedFilters: MutableState<Boolean>): () -> Unit = { showAdvancedFilters.value = !showAdvancedFilters.value }

/** Starts multi-select, or ends it and clears the selection. */
internal fun HiddenSelectionClick(selectedTrackIdState: HiddenLibraryTrackIds, selectingTracksToHide: MutableState<Boolean>): () -> Unit = {
    if (selectingTracksToHide.value) ClearTrackSelection(selectedTrackIdState, selectingTracksToHide)() else selectingTracksToHide.value = true
}

internal fun CreatePlaylistClick(onLoadPlaylists: () -> Unit, showCreatePlaylistDialog: MutableState<Boolean>): () -> Unit = {
    onLoadPlaylists()
    showCreatePlaylistDialog.value = true
}

internal fun ToggleTrackSelectedAction(selectedTrackIdState: HiddenLibraryTrackIds, track: MusicTrack): () -> Unit =
    { if (!selectedTrackIdState.hide(track.id)) selectedTrackIdState.restore(track.id) }

internal fun LongPressTrackAction(selectedTrackIdState: HiddenLibraryTrackIds, track: MusicTrack, selectingTracksToHide: MutableState<Boolean>): () -> Unit = {
    selectingTracksToHide.value = true
    selectedTrackIdState.hide(track.id)
}


internal fun RestoreTrackAction(onRestore: (MusicTrack) -> Unit, track: MusicTrack): () -> Unit = { onRestore(track) }

internal fun PlaylistRenameAction(playlist: MusicPlaylist, renameTarget: MutableState<MusicPlaylist?>): () -> Unit = RenamePlaylistAction(playlist, renameTarget)

internal fun PlaylistDeleteAction(playlist: MusicPlaylist, deleteTarget: MutableState<MusicPlaylist?>): () -> Unit = DeletePlaylistAction(playlist, deleteTarget)

internal val HiddenTrackKey: (MusicTrack) -> Any = { it.id }
internal val HiddenTrackContentType: (Any) -> Any? = { null }
internal fun HiddenTrackKeys(key: (MusicTrack) -> Any, tracks: List<MusicTrack>): (Int) -> Any = { key(tracks[it]) }
internal fun HiddenTrackContentTypes(type: ((Any) -> Any?)?, tracks: List<MusicTrack>): (Int) -> Any? = { type?.invoke(tracks[it]) }
internal fun HiddenTrackSemantics(track: MusicTrack): SemanticsPropertyReceiver.() -> Unit = { contentDescription = "Seleccionar ${track.displayTitle}" }

/** Resets every library filter (the filter panel's clear button). */
internal fun ClearFiltersAction(
    onQuery: (String) -> Unit, onShowFavorites: (Boolean) -> Unit, onShowDownloaded: (Boolean) -> Unit,
    selectedFolder: MutableState<String>, selectedPlaylist: MutableState<Int?>, genres: MutableState<String>,
    moods: MutableState<String>, tags: MutableState<String>, metadataSearch: MutableState<Boolean>,
    showHidden: MutableState<Boolean>, sortMode: MutableState<LibrarySortMode>
): () -> Unit = {
    onQuery("")
    onShowFavorites(false)
    onShowDownloaded(false)
    selectedFolder.value = ""
    selectedPlaylist.value = null
    genres.value = ""
    moods.value = ""
    tags.value = ""
    metadataSearch.value = false
    showHidden.value = false
    sortMode.value = LibrarySortMode.RECENT
}

/** Facet keys are kept in one comma-separated string per kind. */
internal fun facetKeySet(raw: String): Set<String> = raw.split(',').map(String::trim).filter(String::isNotBlank).toSet()

internal fun toggleFacetKey(raw: MutableState<String>, key: String) {
    val keys = facetKeySet(raw.value)
    raw.value = (if (key in keys) keys - key else keys + key).joinToString(",")
}

@Composable
internal fun LibraryToolbarIconButton(
    onClick: () -> Unit, icon: ImageVector, contentDescription: String, testTag: String,
    active: Boolean = false, enabled: Boolean = true
) {
    FilledTonalIconButton(
        onClick = onClick, enabled = enabled, modifier = Modifier.size(40.dp).testTag(testTag),
        colors = if (active) IconButtonDefaults.filledTonalIconButtonColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
        else IconButtonDefaults.filledTonalIconButtonColors()
    ) { Icon(icon, contentDescription = contentDescription) }
}

@Composable
internal fun LibraryCompactViewButton(selected: Boolean, onClick: () -> Unit, icon: ImageVector, label: String, testTag: String) {
    FilterChip(
        selected = selected, onClick = onClick, modifier = Modifier.testTag(testTag),
        label = { Text(label) }, leadingIcon = { Icon(icon, null, Modifier.size(FilterChipDefaults.IconSize)) }
    )
}

@Composable
internal fun LibraryCoverLabelToggle(coverLabelsVisible: MutableState<Boolean>, libraryUiPrefs: SharedPreferences, haptics: HapticFeedback) {
    FilterChip(
        selected = coverLabelsVisible.value,
        onClick = ToggleCoverLabelsAction(libraryUiPrefs, haptics, coverLabelsVisible),
        modifier = Modifier.testTag("library_cover_labels"),
        label = { Text("Títulos") },
        leadingIcon = {
            Icon(if (coverLabelsVisible.value) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff, null, Modifier.size(FilterChipDefaults.IconSize))
        }
    )
}

@Composable
internal fun AnimatedFavoriteFilterChip(selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    FilterChip(
        selected = selected, onClick = onClick, modifier = modifier.animateContentSize(),
        label = { Text(if (selected) "Solo favoritas" else "Favoritas") },
        leadingIcon = { Icon(if (selected) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder, null) }
    )
}

@Composable
internal fun LibrarySearchScopeButton(
    selected: Boolean, onClick: () -> Unit, label: String, icon: ImageVector, testTag: String,
    modifier: Modifier = Modifier, statusDot: Boolean = false
) {
    FilterChip(
        selected = selected, onClick = onClick, modifier = modifier.testTag(testTag),
        label = { Text(label, maxLines = 1) },
        leadingIcon = { Icon(icon, null, Modifier.size(FilterChipDefaults.IconSize)) },
        trailingIcon = if (statusDot) {
            { Surface(Modifier.size(6.dp), shape = CircleShape, color = MaterialTheme.colorScheme.primary) {} }
        } else null
    )
}

@Composable
internal fun SearchFieldLabel(metadataSearchEnabled: MutableState<Boolean>) {
    Text(if (metadataSearchEnabled.value) "Buscar por etiquetas" else "Buscar en tu biblioteca")
}

@Composable
internal fun SearchFieldLeadingIcon() = Icon(Icons.Outlined.Search, contentDescription = null)

@Composable
internal fun SearchFieldTrailingIcon(
    metadataSearchEnabled: MutableState<Boolean>, onToggleSearchOnline: (Boolean) -> Unit, query: String, onQuery: (String) -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (query.isNotEmpty()) SearchClearButtonContent(onQuery)()
        IconButton(onClick = MetadataSearchToggleClick(onToggleSearchOnline, metadataSearchEnabled), modifier = Modifier.testTag("library_metadata_search")) {
            MetadataSearchIcon(metadataSearchEnabled)()
        }
    }
}

/** Count of the multi-select with its cancel button. */
@Composable
internal fun HiddenTracksPanel(
    selectedTrackIdsToHide: Set<String>, selectingTracksToHide: MutableState<Boolean>, selectedTrackIdState: HiddenLibraryTrackIds
) {
    Row(Modifier.fillMaxWidth().testTag("library_selection_panel"), verticalAlignment = Alignment.CenterVertically) {
        Text(
            if (selectedTrackIdsToHide.isEmpty()) "Toca canciones para seleccionarlas" else "${selectedTrackIdsToHide.size} seleccionadas",
            Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium
        )
        TextButton(onClick = ClearTrackSelection(selectedTrackIdState, selectingTracksToHide)) { Text("Cancelar") }
    }
}

@Composable
internal fun HiddenTracksChipLabel(hiddenTracks: List<MusicTrack>, showAllHiddenTracks: MutableState<Boolean>) {
    Text(if (showAllHiddenTracks.value) "Mostrando ocultas (${hiddenTracks.size})" else "Mostrar ocultas (${hiddenTracks.size})")
}

internal fun HiddenTracksLeadingIcon(showAllHiddenTracks: MutableState<Boolean>): @Composable () -> Unit = {
    Icon(if (showAllHiddenTracks.value) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff, null)
}

internal fun PlaylistChipLabel(selectedPlaylist: MusicPlaylist?): @Composable () -> Unit = {
    Text("Playlist: ${selectedPlaylist?.name ?: "Todas"}", maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** The playlist filter menu: the PlaylistDropdownContent fragment. */
internal fun PlaylistMenuItems(
    selectedPlaylistId: MutableState<Int?>, playlists: List<MusicPlaylist>, menuExpanded: MutableState<Boolean>, playlistItems: Map<Int, Set<String>>
): @Composable ColumnScope.() -> Unit = { PlaylistDropdownContent(selectedPlaylistId, playlists, menuExpanded, playlistItems)(this) }

internal fun FolderMenuItems(selectedFolder: MutableState<String>, menuExpanded: MutableState<Boolean>, options: State<List<String>>): @Composable ColumnScope.() -> Unit = {
    DropdownMenuItem(text = { Text("Todas") }, onClick = { selectedFolder.value = ""; menuExpanded.value = false })
    options.value.forEach { folder ->
        DropdownMenuItem(text = { Text("/$folder") }, onClick = { selectedFolder.value = folder; menuExpanded.value = false })
    }
}

internal fun SortChipLabel(sortMode: MutableState<LibrarySortMode>): @Composable () -> Unit = { Text("Orden: ${sortMode.value.label}") }

internal fun SortMenuItems(sortMode: MutableState<LibrarySortMode>, menuExpanded: MutableState<Boolean>): @Composable ColumnScope.() -> Unit = {
    LibrarySortMode.entries.forEach { mode ->
        DropdownMenuItem(text = { Text(mode.label) }, onClick = { sortMode.value = mode; menuExpanded.value = false })
    }
}

@Composable
internal fun LibraryTagsSurfaceContent(tagOptions: State<List<MusicFacetOption>>) {
    Text(
        "Etiquetas: " + tagOptions.value.take(4).joinToString(" · ") { it.label } + if (tagOptions.value.size > 4) " …" else "",
        Modifier.padding(horizontal = 12.dp, vertical = 8.dp), style = MaterialTheme.typography.labelMedium,
        maxLines = 1, overflow = TextOverflow.Ellipsis
    )
}

internal fun LibraryTagFilterItems(
    options: State<List<MusicFacetOption>>, selectedKeys: Set<String>, onToggle: (String) -> Unit, showAll: MutableState<Boolean>
): LazyListScope.() -> Unit = {
    items(if (showAll.value) options.value else options.value.take(12), key = { it.key }) { option ->
        FilterChip(
            selected = option.key in selectedKeys, onClick = { onToggle(option.key) },
            modifier = Modifier.testTag("library_tag_${option.key.replace(' ', '_')}"),
            label = { Text("${option.label} · ${option.count}") }
        )
    }
}

/** Shown when the filters leave no track. */
@Composable
internal fun LibraryFilteredEmptyState(forceFavorites: Boolean, onReset: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(24.dp).testTag("library_empty_state"), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(if (forceFavorites) "No tienes favoritas con estos filtros." else "No hay canciones con estos filtros.", style = MaterialTheme.typography.bodyLarge)
        OutlinedButton(onClick = onReset, modifier = Modifier.testTag("library_clear_filters")) { Text("Limpiar filtros") }
    }
}

@Composable
internal fun SectionHeader(title: String, subtitle: String) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** An error with a retry; with cached content the library below stays usable. */
@Composable
internal fun FriendlyConnectionNotice(error: String, onRefresh: () -> Unit, hasCachedContent: Boolean) {
    Surface(shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.errorContainer) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                error + if (hasCachedContent) " Mostrando tu biblioteca guardada." else "",
                Modifier.weight(1f), style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.width(8.dp))
            TextButton(onClick = onRefresh) { Text("Reintentar") }
        }
    }
}

@Composable
internal fun LibraryOpeningScreen(modifier: Modifier = Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            LinearProgressIndicator(Modifier.width(120.dp))
            Text("Abriendo biblioteca…", style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
internal fun searchClearIconContent() = Icon(Icons.Outlined.Close, contentDescription = "Limpiar búsqueda")

/** A failed Jam action with a button to refresh the Jam. */
@Composable
internal fun JamActionNotice(error: String?, onRefresh: () -> Unit) {
    if (error.isNullOrBlank()) return
    FriendlyConnectionNotice(error, onRefresh, hasCachedContent = false)
}

/** The link button beside the search scopes: opens the link import dialog (DirectLinkDialogClick). */
@Composable
internal fun SearchSurfaceContent(
    onlineDownloadingUrls: Set<String>, onClearInternetLink: () -> Unit, directLinkUrl: MutableState<String>, showDirectLinkDialog: MutableState<Boolean>
) {
    IconButton(
        onClick = DirectLinkDialogClick(onlineDownloadingUrls, onClearInternetLink, directLinkUrl, showDirectLinkDialog),
        modifier = Modifier.testTag("direct_link_open")
    ) { Icon(Icons.Outlined.Link, contentDescription = "Importar enlace") }
}
