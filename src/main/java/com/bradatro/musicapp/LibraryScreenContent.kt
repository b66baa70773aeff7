/*
 * Renders the library screen's expanded filter panel as one column of chips, dropdowns and
 * buttons, driven only by the state and callbacks given to the constructor. Most toggles write
 * straight into the shared MutableState holders, so whoever owns them sees the change on the next
 * recomposition. The online metadata search and downloaded-only chips instead pass the requested
 * value to a callback. The playlist, folder and sort chips each pair with a DropdownMenu whose
 * expanded flag the chip sets to true and dismissal sets to false. A bottom row clears filters
 * and, for a selected non-favorite playlist, offers rename and delete by filling target holders.
 */
package com.bradatro.musicapp

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.MusicFacetOption
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack

/**
 * Expanded filter panel of the library screen, shown inside an AnimatedVisibility.
 */
internal class LibraryScreenContent(
    private val metadataSearchEnabled: MutableState<Boolean>,
    private val onToggleSearchOnline: (Boolean) -> Unit,
    private val showAllLibraryTags: MutableState<Boolean>,
    private val hiddenTracks: List<MusicTrack>,
    private val showAllHiddenTracks: MutableState<Boolean>,
    private val tagOptions: State<List<MusicFacetOption>>,
    private val selectedContextualTagKeys: Set<String>,
    private val toggleContextualTag: (String) -> Unit,
    private val offlineMode: Boolean,
    private val onlyDownloaded: Boolean,
    private val onToggleDownloaded: (Boolean) -> Unit,
    private val playlists: List<MusicPlaylist>,
    private val onLoadPlaylists: () -> Unit,
    private val selectedPlaylistId: MutableState<Int?>,
    private val playlistMenuExpanded: MutableState<Boolean>,
    private val playlistItems: Map<Int, Set<String>>,
    private val selectedFolder: MutableState<String>,
    private val folderMenuExpanded: MutableState<Boolean>,
    private val folderLabel: String,
    private val folderOptions: State<List<String>>,
    private val sortMenuExpanded: MutableState<Boolean>,
    private val sortMode: MutableState<LibrarySortMode>,
    private val onQuery: (String) -> Unit,
    private val onToggleFavorites: (Boolean) -> Unit,
    private val selectedGenreKeysRaw: MutableState<String>,
    private val selectedMoodKeysRaw: MutableState<String>,
    private val selectedTagKeysRaw: MutableState<String>,
    private val activeFilterCount: Int,
    private val renameTarget: MutableState<MusicPlaylist?>,
    private val deleteTarget: MutableState<MusicPlaylist?>,
) {
            // Invoking the instance emits the panel as a composable; each State.value read below
            // subscribes this scope, so changing any of those holders recomposes the panel.
            @Composable
            operator fun invoke(
                animatedVisibilityScope: AnimatedVisibilityScope,
            ) {
                // Children are laid out top to bottom in source order with 8.dp gaps, so
                // reordering the blocks below reorders the panel on screen.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The chip shows metadataSearchEnabled but never writes it; it passes the
                    // negated value to onToggleSearchOnline. For example, a current false sends
                    // true, and the chip changes only if the caller updates the state.
                    FilterChip(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("library_metadata_search_toggle"),
                        selected = metadataSearchEnabled.value,
                        onClick = { onToggleSearchOnline(!metadataSearchEnabled.value) },
                        label = {
                        },
                        leadingIcon = {
                        },
                    )
                    // Both the tag summary surface and the tag filter row are dropped when the
                    // option list is empty, so no empty strip is left behind.
                    if (tagOptions.value.isNotEmpty()) {
                        // Tapping the surface flips showAllLibraryTags, the same holder the row
                        // below receives as showAll, so this surface acts as that row's
                        // expand/collapse control.
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("library_tags_open"),
                            shape = RoundedCornerShape(15.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.48f),
                            onClick = { showAllLibraryTags.value = !showAllLibraryTags.value },
                            content = {
                                LibraryTagsSurfaceContent(tagOptions)
                            },
                        )
                        // LibraryTagFilterItems builds the row's items from the options, the
                        // selected keys and the toggle callback. selectedContextualTagKeys is a
                        // plain Set, so the row shows whatever selection the caller passes on this
                        // composition.
                        LazyRow(
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("library_tag_filters"),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            content = LibraryTagFilterItems(
                                options = tagOptions,
                                selectedKeys = selectedContextualTagKeys,
                                onToggle = toggleContextualTag,
                                showAll = showAllLibraryTags,
                            ),
                        )
                    }
                    // This row holds only the downloaded-only chip, spread across the full width.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The chip is disabled while offlineMode is true, but it still shows its
                        // selected state. Like the metadata chip, it sends !onlyDownloaded to the
                        // callback rather than writing anything, because onlyDownloaded is a plain
                        // Boolean.
                        FilterChip(
                            modifier = Modifier.fillMaxWidth(),
                            selected = onlyDownloaded,
                            enabled = !offlineMode,
                            onClick = { onToggleDownloaded(!onlyDownloaded) },
                            label = {
                            },
                            leadingIcon = {
                            },
                        )
                    }
                    // The hidden-tracks chip exists only while at least one hidden track is passed
                    // in.
                    if (hiddenTracks.isNotEmpty()) {
                        // This chip flips showAllHiddenTracks directly. Its label and leading icon
                        // receive the same holder, so they follow the toggle on the next
                        // recomposition.
                        FilterChip(
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("library_hidden_tracks_show_all"),
                            selected = showAllHiddenTracks.value,
                            onClick = { showAllHiddenTracks.value = !showAllHiddenTracks.value },
                            label = {
                                HiddenTracksChipLabel(hiddenTracks, showAllHiddenTracks)
                            },
                            leadingIcon = HiddenTracksLeadingIcon(showAllHiddenTracks),
                        )
                    }
                    // The Box lets the DropdownMenu below position itself against this chip.
                    Box {
                        // The result is null when no id is selected or when the id is not in the
                        // current list, for example before playlists load. The label then receives
                        // null.
                        val selectedPlaylist = playlists.firstOrNull { it.id == selectedPlaylistId.value }
                        // Selection depends only on an id being set, so the chip stays selected
                        // even when the lookup above found no playlist. A tap calls
                        // onLoadPlaylists before expanding, so the menu can show a refreshed list.
                        FilterChip(
                            modifier = Modifier.fillMaxWidth(),
                            selected = selectedPlaylistId.value != null,
                            onClick = {
                                onLoadPlaylists()
                                playlistMenuExpanded.value = true
                            },
                            label = PlaylistChipLabel(selectedPlaylist),
                            leadingIcon = {
                            },
                        )
                        // The height cap of 360.dp keeps long playlist lists scrollable. Dismissal
                        // only collapses the menu, and PlaylistMenuItems receives the id holder
                        // and the expanded flag to handle choices.
                        DropdownMenu(
                            modifier = Modifier.heightIn(max = 360.dp),
                            expanded = playlistMenuExpanded.value,
                            onDismissRequest = { playlistMenuExpanded.value = false },
                            content = PlaylistMenuItems(
                                selectedPlaylistId = selectedPlaylistId,
                                playlists = playlists,
                                menuExpanded = playlistMenuExpanded,
                                playlistItems = playlistItems,
                            ),
                        )
                    }
                    // The Box lets the folder DropdownMenu position itself against this chip.
                    Box {
                        // A blank selectedFolder, whether empty or whitespace, counts as no folder
                        // filter. The label text comes from folderLabel, not from selectedFolder.
                        FilterChip(
                            modifier = Modifier.fillMaxWidth(),
                            selected = selectedFolder.value.isNotBlank(),
                            onClick = { folderMenuExpanded.value = true },
                            label = {
                                Text("Folder: $folderLabel", maxLines = 1, overflow = TextOverflow.Ellipsis)
                            },
                            leadingIcon = {
                            },
                        )
                        // FolderMenuItems gets the folder holder, the expanded flag and the
                        // options, which mirrors the playlist menu's wiring and 360.dp cap.
                        DropdownMenu(
                            modifier = Modifier.heightIn(max = 360.dp),
                            expanded = folderMenuExpanded.value,
                            onDismissRequest = { folderMenuExpanded.value = false },
                            content = FolderMenuItems(
                                selectedFolder = selectedFolder,
                                menuExpanded = folderMenuExpanded,
                                options = folderOptions,
                            ),
                        )
                    }
                    // The Box lets the sort DropdownMenu position itself against this chip.
                    Box {
                        // The sort chip is always drawn as selected, and its label is built from
                        // the current sortMode.
                        FilterChip(
                            modifier = Modifier.fillMaxWidth(),
                            selected = true,
                            onClick = { sortMenuExpanded.value = true },
                            label = SortChipLabel(sortMode),
                            leadingIcon = {
                            },
                        )
                        // Unlike the playlist and folder menus, this menu has no height cap.
                        // SortMenuItems receives the sortMode holder and the expanded flag.
                        DropdownMenu(
                            expanded = sortMenuExpanded.value,
                            onDismissRequest = { sortMenuExpanded.value = false },
                            content = SortMenuItems(
                                sortMode = sortMode,
                                menuExpanded = sortMenuExpanded,
                            ),
                        )
                    }
                    // The clear button is enabled only when activeFilterCount > 0, a count
                    // supplied by the caller and not derived from the holders here.
                    // ClearFiltersAction receives both callbacks and holders, including sortMode,
                    // metadata search and the hidden-tracks toggle, so resetting reaches every
                    // control in this panel.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Resets every library filter back to its default
                        TextButton(
                            enabled = activeFilterCount > 0,
                            onClick = ClearFiltersAction(
                                onQuery = onQuery,
                                onShowFavorites = onToggleFavorites,
                                onShowDownloaded = onToggleDownloaded,
                                selectedFolder = selectedFolder,
                                selectedPlaylist = selectedPlaylistId,
                                genres = selectedGenreKeysRaw,
                                moods = selectedMoodKeysRaw,
                                tags = selectedTagKeysRaw,
                                metadataSearch = metadataSearchEnabled,
                                showHidden = showAllHiddenTracks,
                                sortMode = sortMode,
                            ),
                            content = {
                            },
                        )
                        // Rename and delete are offered only while a playlist id is selected.
                        if (selectedPlaylistId.value != null) {
                            // The id is resolved again here because the earlier lookup is scoped
                            // to the playlist Box.
                            val selectedPlaylist = playlists.firstOrNull { it.id == selectedPlaylistId.value }
                            // The buttons are skipped for favorite playlists and when the selected
                            // id matches no loaded playlist.
                            if (selectedPlaylist != null && !selectedPlaylist.isFavorite) {
                                // PlaylistRenameAction receives the playlist and renameTarget;
                                // this panel only hands over that holder and draws no rename UI
                                // itself.
                                TextButton(
                                    onClick = PlaylistRenameAction(selectedPlaylist, renameTarget),
                                    content = {
                                    },
                                )
                                // PlaylistDeleteAction receives the playlist and deleteTarget in
                                // the same way, so any confirmation is left to whoever observes
                                // that holder.
                                TextButton(
                                    onClick = PlaylistDeleteAction(selectedPlaylist, deleteTarget),
                                    content = {
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
