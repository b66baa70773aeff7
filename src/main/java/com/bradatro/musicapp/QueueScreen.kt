/*
 * Builds the queue tab in Compose. QueueScreen draws a header, optional feedback and error rows,
 * then one LazyColumn whose sections come in a fixed order: offline banner, current track, manual
 * queue, suggestions and history. The save dialog is drawn last, while its flag is set. The manual
 * section reads from a local snapshot copy of state.manual, and drag gestures reorder that copy in
 * place, while removal looks positions up in the upstream list. Every track row goes through
 * QueueTrackRow, which uses a clickable Surface when given a click handler and a static one
 * otherwise.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ClearAll
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.DragHandle
import androidx.compose.material.icons.outlined.GraphicEq
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack
import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Returns the playlist id as the key, so two playlists with equal ids get the same key.
 */
internal fun playlistKey(playlist: MusicPlaylist): Any = playlist.id

/**
 * The queue tab: what plays now, the manual queue (drag to reorder), the DJ suggestions and the
 * history, with save-as-playlist and clear.
 */
@Composable
fun QueueScreen(
    state: QueueUiState,
    onMove: (Int, Int) -> Unit,
    onRemoveQueue: (Int) -> Unit,
    onRemoveAuto: (MusicTrack) -> Unit,
    onPlayLive: (MusicTrack) -> Unit,
    onPlayIndex: (Int) -> Unit,
    onClear: () -> Unit,
    currentPlaying: MusicTrack?,
    playlists: List<MusicPlaylist>,
    onLoadPlaylists: () -> Unit,
    onSaveQueueToPlaylist: (Int) -> Unit,
    onCreatePlaylist: (String) -> Unit,
    onPlayHistory: (MusicTrack) -> Unit,
    onRemoveHistory: (MusicTrack) -> Unit,
    onClearHistory: () -> Unit,
    jamError: String?,
    onRefreshJam: () -> Unit,
    offlineMode: Boolean,
    onReconnect: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val manualItems = state.manual
    // The copy is rebuilt whenever the manual list passed in changes, which drops any local order
    // not yet reflected upstream.
    val localItems = remember(manualItems) { manualItems.toMutableStateList() }
    // Holds the id of the row last moved by a drag; rows compare against it to know which one is
    // being dragged.
    val draggedTrackId = remember { mutableStateOf<String?>(null) }
    val showSaveQueueDialog = remember { QueueSaveDialogState() }
    val listState = rememberLazyListState()
    // Runs for each step of a drag. Both entries are looked up in localItems by track id, so the
    // move only works while manual row keys are track ids.
    val reorderState = rememberReorderableLazyListState(listState) { from, to ->
        val fromIndex = localItems.indexOfFirst { it.id == from.key }
        val toIndex = localItems.indexOfFirst { it.id == to.key }
        // A key from a fixed entry such as "manual_section", or from an auto or history row,
        // matches no track and gives -1, so the step is skipped.
        if (fromIndex >= 0 && toIndex >= 0) {
            // Removing first and then inserting at the target index shifts the item into place.
            // For example, [a, b, c] with a dragged onto c: removeAt(0) leaves [b, c], and add(2,
            // a) gives [b, c, a].
            localItems.add(toIndex, localItems.removeAt(fromIndex))
            // A key that is not a String leaves the dragged id null.
            draggedTrackId.value = from.key as? String
        }
    }
    // Uses the track's first position in the upstream list, not in the locally reordered copy. A
    // track no longer in that list is ignored.
    val onRemoveTrack: (MusicTrack) -> Unit = { track ->
        manualItems.indexOfFirst { it.id == track.id }.takeIf { it >= 0 }?.let(onRemoveQueue)
    }
    Column(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
            Text("Cola", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
            // The dialog opens from this flag; it is read at the end of this function.
            IconButton(onClick = SaveQueueMenuAction(onLoadPlaylists, showSaveQueueDialog), modifier = Modifier.testTag("queue_save")) {
                SaveQueueIcon(state)()
            }
            IconButton(onClick = onClear, modifier = Modifier.testTag("queue_clear")) { Icon(Icons.Outlined.ClearAll, "Vaciar cola") }
        }
        // Shown only while the state carries a feedback message.
        state.feedback?.let { Text(it, Modifier.padding(horizontal = 12.dp), style = MaterialTheme.typography.bodySmall) }
        // A blank error string counts as no error, so the retry row is hidden.
        if (!jamError.isNullOrBlank()) {
            Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(jamError, Modifier.weight(1f), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = onRefreshJam) { Text("Reintentar") }
            }
        }
        // The weight lets the list take all height left below the header and the message rows.
        LazyColumn(state = listState, modifier = Modifier.weight(1f).testTag("queue_list")) {
            if (offlineMode) item(key = "offline") { QueueOfflineBannerItem(onReconnect)(this) }
            currentPlaying?.let { current -> item(key = "current") { QueueStandaloneCurrentItem(current)(this) } }
            // Counts the local copy, so the label matches the rows drawn below it, including
            // during a drag.
            item(key = "manual_section") { QueueManualSectionLabel(localItems.size)(this) }
            // Reads from the local copy so a drag shows up at once, before any move reaches the
            // upstream state.
            items(
                count = localItems.size,
                key = QueueItemsKey(QueueTrackIdKey, localItems),
                contentType = QueueItemsContentType(QueueItemsNoContentType, localItems)
            ) { index ->
                QueueReorderableItem(
                    localItems, reorderState, localItems, state, onPlayIndex, onRemoveTrack, manualItems, onMove, draggedTrackId
                )(this, index)
            }
            // The header and its rows are left out entirely when there are no suggestions.
            if (state.auto.isNotEmpty()) {
                item(key = "auto_section") { QueueAutoSectionHeader(state.auto.size)(this) }
                // The "auto:" prefix keeps these keys apart from keys in other sections for the
                // same track id, since keys must be unique across the whole LazyColumn.
                items(count = state.auto.size, key = { "auto:${state.auto[it].id}" }) { index ->
                    AutoQueueItemContent(state.auto, onPlayLive, onRemoveAuto)(this, index)
                }
            }
            // As with suggestions, the history header and its clear action appear only when
            // history has entries.
            if (state.history.isNotEmpty()) {
                item(key = "history_section") { QueueHistorySectionLabel(onClearHistory)(this) }
                items(
                    count = state.history.size,
                    key = QueueIndexedItemsKey(QueueHistoryKey, state.history),
                    contentType = QueueIndexedItemsContentType(state.history)
                ) { index -> QueueHistoryIndexedItem(state.history, onPlayHistory, onRemoveHistory)(this, index) }
            }
        }
    }
    // The dialog is composed outside the Column and only while the flag is true.
    if (showSaveQueueDialog.value) {
        SaveQueueDialog(playlists, state, showSaveQueueDialog, onSaveQueueToPlaylist, onCreatePlaylist)
    }
}

/**
 * Lets the user save the queue into an existing playlist or create a new one from the typed name.
 */
@Composable
private fun SaveQueueDialog(
    playlists: List<MusicPlaylist>,
    state: QueueUiState,
    show: MutableState<Boolean>,
    onSaveQueueToPlaylist: (Int) -> Unit,
    onCreatePlaylist: (String) -> Unit,
) {
    // Remembered inside the dialog, so the typed name is lost when the dialog leaves composition
    // and each opening gets a new instance.
    val newPlaylistName = remember { SaveQueueNewPlaylistName() }
    // Sorting runs again only when a different playlists list arrives.
    val sorted = remember(playlists) { playlists.sortedWith(SaveQueueNameOrder(SaveQueueFavoriteFirst())) }
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text("Guardar cola en una lista") },
        text = {
            Column {
                OutlinedTextField(
                    value = newPlaylistName.value,
                    onValueChange = SaveQueueNameChange(newPlaylistName),
                    label = { Text("Nueva lista") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("queue_save_new_name")
                )
                // The height cap keeps a long playlist list scrolling inside the dialog, leaving
                // the text field and buttons visible.
                LazyColumn(Modifier.heightIn(max = 280.dp).padding(top = 8.dp)) {
                    // Picking an existing playlist saves and closes in one tap.
                    SaveQueueListContent(sorted) { id ->
                        onSaveQueueToPlaylist(id)
                        show.value = false
                    }(this)
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = newPlaylistName.value.isNotBlank() && !state.saving,
                onClick = {
                    onCreatePlaylist(newPlaylistName.value)
                    show.value = false
                }
            ) { Text("Crear lista") }
        },
        dismissButton = { TextButton(onClick = { show.value = false }) { Text("Cancelar") } }
    )
}

/**
 * Section header row with an icon, a title and a subtitle. The clear button appears only when
 * onClear is given, and clearDescription, which may be null, is its content description.
 */
@Composable
internal fun QueueSectionLabel(
    title: String,
    subtitle: String,
    icon: ImageVector,
    tag: String,
    onClear: (() -> Unit)? = null,
    clearDescription: String? = null,
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp).testTag(tag), verticalAlignment = Alignment.CenterVertically) {
        // A null description marks the icon as decorative.
        Icon(icon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (onClear != null) IconButton(onClick = onClear) { Icon(Icons.Outlined.ClearAll, clearDescription) }
    }
}

/**
 * Shared layout for every track row: title and artist cut to one line each, with caller-supplied
 * actions at the end.
 */
@Composable
private fun QueueTrackRow(
    track: MusicTrack,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    elevation: Dp = 0.dp,
    highlighted: Boolean = false,
    actions: @Composable () -> Unit,
) {
    // One content lambda is used by both Surface branches, so clickable and static rows look the
    // same inside.
    val content: @Composable () -> Unit = {
        Row(Modifier.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // The "now playing" icon is drawn only for highlighted rows.
            if (highlighted) Icon(Icons.Outlined.GraphicEq, "Sonando", Modifier.padding(end = 8.dp), tint = MaterialTheme.colorScheme.primary)
            Column(Modifier.weight(1f)) {
                Text(track.displayTitle, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyLarge)
                Text(
                    track.artist, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            actions()
        }
    }
    val shape = RoundedCornerShape(12.dp)
    // The caller's modifier comes first, so its test tag stays in place ahead of the width and
    // padding.
    val rowModifier = modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 2.dp)
    // Without a click handler the row uses the secondaryContainer color and ignores elevation.
    if (onClick != null) Surface(onClick = onClick, modifier = rowModifier, shape = shape, shadowElevation = elevation, content = content)
    else Surface(modifier = rowModifier, shape = shape, color = MaterialTheme.colorScheme.secondaryContainer, content = content)
}

/**
 * No click handler, so this row gets the static tinted Surface; it is highlighted and has no
 * actions.
 */
@Composable
internal fun QueueCurrentRow(track: MusicTrack) =
    QueueTrackRow(track, null, Modifier.testTag("queue_current"), highlighted = true) {}

/** A manual queue row; the drag handle carries the reorder modifier. */
@Composable
internal fun QueueRow(
    track: MusicTrack,
    isCurrent: Boolean,
    onPlay: () -> Unit,
    onRemove: () -> Unit,
    elevation: Dp,
    modifier: Modifier,
) = QueueTrackRow(track, onPlay, Modifier.testTag("queue_item_${track.id}"), elevation, isCurrent) {
    // The row itself plays the track when clicked; this button only removes it.
    IconButton(onClick = onRemove) { Icon(Icons.Outlined.Close, "Quitar de la cola") }
    // The given modifier goes only on the drag handle, so dragging starts from the handle and not
    // from the whole row.
    Icon(Icons.Outlined.DragHandle, "Reordenar", modifier.padding(4.dp))
}

/**
 * Removal first resolves the index against the local copy; an index out of range does nothing. The
 * track found is then mapped to its upstream position by the caller's callback.
 */
@Composable
internal fun ReorderableCollectionItemScope.QueueRowContent(
    localItems: SnapshotStateList<MusicTrack>,
    track: MusicTrack,
    queueState: QueueUiState,
    onPlayQueueIndex: (Int) -> Unit,
    onRemoveQueueItem: (MusicTrack) -> Unit,
    manualItems: List<MusicTrack>,
    onMoveQueueItem: (Int, Int) -> Unit,
    draggedTrackIdState: MutableState<String?>,
) = QueueReorderItemContent(
    localItems, track, queueState, onPlayQueueIndex, { index -> localItems.getOrNull(index)?.let(onRemoveQueueItem) },
    manualItems, onMoveQueueItem, draggedTrackIdState
)(this, draggedTrackIdState.value == track.id)

/**
 * Tapping the row and tapping the add button both call onPromote.
 */
@Composable
internal fun QueueSuggestionRow(track: MusicTrack, onPromote: () -> Unit, onRemove: () -> Unit) =
    QueueTrackRow(track, onPromote, Modifier.testTag("queue_auto_${track.id}")) {
        IconButton(onClick = onPromote) { Icon(Icons.Outlined.Add, "Añadir a la cola") }
        IconButton(onClick = onRemove) { Icon(Icons.Outlined.Close, "Quitar sugerencia") }
    }

/**
 * Tapping the row plays the track, and the close button removes it from history.
 */
@Composable
internal fun QueueHistoryRow(track: MusicTrack, onPlayTrack: () -> Unit, onRemoveTrack: () -> Unit) =
    QueueTrackRow(track, onPlayTrack, Modifier.testTag("queue_history_${track.id}")) {
        IconButton(onClick = onRemoveTrack) { Icon(Icons.Outlined.Close, "Quitar del historial") }
    }
