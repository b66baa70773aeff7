/*
 * Drives the Playlists tab from one LazyColumn plus dialogs drawn after it. Navigation is three
 * saveable states: the section index (0 own, 1 public), the selected own id and the selected
 * public id; a matching own playlist wins over a public one, and with neither the tabbed list
 * shows. Rows and cards write those states or a target state (rename, visibility, delete, remove,
 * copy), a non-null target opens its dialog, and the inline confirm handlers call the matching
 * callback and then clear the target. Own tracks are rebuilt from playlistItemOrder, resolving ids
 * against the full catalog first and the server's per-playlist tracks second. Every data change
 * leaves through callbacks; the screen keeps only selection and dialog state.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.PublicMusicPlaylist

/** The Playlists tab: own playlists (list, detail with its tracks) and the public ones (paged). */
@Composable
internal fun PlaylistManagerScreen(
    playlists: List<MusicPlaylist>,
    publicPlaylists: List<PublicMusicPlaylist>,
    playlistItems: Map<Int, Set<String>>,
    playlistItemOrder: Map<Int, List<String>>,
    playlistTracks: Map<Int, List<MusicTrack>>,
    allTracks: List<MusicTrack>,
    playlistsLoading: Boolean,
    publicLoading: Boolean,
    publicLoadingMore: Boolean,
    publicNextOffset: Int?,
    actionLoading: Boolean,
    error: String?,
    publicError: String?,
    actionMessage: String?,
    playDisabledReason: String?,
    onRefresh: () -> Unit,
    onRefreshPublic: () -> Unit,
    onLoadMorePublic: () -> Unit,
    onCreate: (String) -> Unit,
    onRename: (Int, String) -> Unit,
    onDelete: (Int) -> Unit,
    onSetPublic: (Int, Boolean) -> Unit,
    onRemoveTrack: (Int, MusicTrack) -> Unit,
    onMoveTrack: (Int, List<MusicTrack>) -> Unit,
    onPlayPlaylist: (List<MusicTrack>) -> Unit,
    onCopyPublic: (String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the section and both selections across configuration changes; the
    // dialog states below use plain remember and close on such a change.
    val selectedSection = rememberSaveable { mutableStateOf(0) }
    val selectedOwnId = rememberSaveable { mutableStateOf<Int?>(null) }
    val selectedPublicId = rememberSaveable { mutableStateOf<String?>(null) }
    // The create dialog's typed name lives here and is cleared whenever that dialog closes.
    val showCreate = remember { mutableStateOf(false) }
    val newName = remember { mutableStateOf("") }
    // Each target opens its dialog while non-null; the visibility pair holds the playlist and the
    // public flag being asked for.
    val renameTarget = remember { mutableStateOf<MusicPlaylist?>(null) }
    val visibilityTarget = remember { mutableStateOf<Pair<MusicPlaylist, Boolean>?>(null) }
    val deleteTarget = remember { mutableStateOf<MusicPlaylist?>(null) }
    val removeTarget = remember { mutableStateOf<Pair<MusicPlaylist, MusicTrack>?>(null) }
    val copyTarget = remember { mutableStateOf<PublicMusicPlaylist?>(null) }

    // A playlist's tracks in its saved order: the catalog's copy first, else the one the server sent.
    val catalog = remember(allTracks) { allTracks.associateBy(MusicTrack::id) }
    // Walks the saved id order, taking each id from the catalog first and the served list second
    // and dropping ids found in neither: order [a, b, c] with a in the catalog, b served and c
    // nowhere gives [a, b].
    val tracksOf = { id: Int ->
        val served = playlistTracks[id].orEmpty().associateBy(MusicTrack::id)
        playlistItemOrder[id].orEmpty().mapNotNull { catalog[it] ?: served[it] }
    }
    // A stored id that matches no current playlist, such as one just deleted, gives null and the
    // screen falls back to the list.
    val selectedOwn = playlists.firstOrNull { it.id == selectedOwnId.value }
    // A public selection counts only when no own playlist is selected, so own detail always takes
    // precedence.
    val selectedPublic = if (selectedOwn == null) publicPlaylists.firstOrNull { it.publicId == selectedPublicId.value } else null
    val showingDetail = selectedOwn != null || selectedPublic != null
    val ownTracks = selectedOwn?.let { tracksOf(it.id) }.orEmpty()
    // The first four resolved tracks of every playlist feed the list previews; tracksOf runs once
    // per playlist on each composition.
    val ownPreviewTracks = playlists.associate { it.id to tracksOf(it.id).take(4) }
    // True in public detail or on the public tab of the list; own detail never counts as the
    // public view.
    val publicView = selectedPublic != null || (selectedOwn == null && selectedSection.value == 1)
    // The public view prefers publicError and falls back to error; everywhere else only error
    // shows.
    val visibleError = if (publicView) publicError ?: error else error

    LazyColumn(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            // The header gets both selection states so its back button can clear them, plus the
            // loading flags that disable its refresh.
            PlaylistManagerHeaderItem(
                showingDetail, selectedOwnId, selectedPublicId, playlistsLoading, publicLoading, actionLoading,
                onRefresh, onRefreshPublic, selectedOwn, selectedPublic
            ).run { Content() }
        }
        // The action message row, when set, sits above the error row.
        actionMessage?.let { message -> item { PlaylistMessageItem(message).run { invoke() } } }
        visibleError?.let { message -> item { PlaylistErrorItem(message).run { invoke() } } }
        // A running action always shows the bar; list loading shows it only outside the detail
        // views.
        if (actionLoading || (!showingDetail && (playlistsLoading || publicLoading))) {
            item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        }
        when {
            // Own detail: ownership card, an empty hint, then one row per track keyed by track id,
            // so ids must be unique within a playlist because LazyColumn rejects duplicate keys.
            selectedOwn != null -> {
                item {
                    PlaylistOwnershipItem(
                        selectedOwn, ownTracks, actionLoading, onPlayPlaylist, renameTarget, visibilityTarget, deleteTarget
                    ).run { Content() }
                }
                if (ownTracks.isEmpty()) {
                    item { PlaylistHint("Esta playlist está vacía. Añade canciones desde la biblioteca o la cola.") }
                }
                items(
                    count = ownTracks.size,
                    key = { ownTracks[it].id },
                    itemContent = { i -> PlaylistOwnTrackItem(ownTracks, selectedOwn, actionLoading, ownTracks, onMoveTrack, removeTarget)(this, i) },
                )
            }
            // Public detail lists the playlist's own items, numbered from 1 and without keys, so
            // rows are tracked by position.
            selectedPublic != null -> {
                // A null playDisabledReason becomes empty, which the detail card treats as
                // playback allowed.
                item(content = { PublicPlaylistDetailItem(selectedPublic, actionLoading, playDisabledReason.orEmpty(), onPlayPlaylist, copyTarget)(this) })
                items(count = selectedPublic.items.size) { index ->
                    PlaylistTrackLine(index, selectedPublic.items[index])
                }
            }
            else -> {
                // The tabs item writes selectedSection; 0 shows own playlists and any other value
                // the public ones.
                item { PlaylistTabsItem(selectedSection).run { invoke() } }
                if (selectedSection.value == 0) {
                    item {
                        Button(
                            onClick = { showCreate.value = true },
                            enabled = !actionLoading,
                            modifier = Modifier.fillMaxWidth().testTag("playlist_create"),
                        ) { Text("Nueva playlist") }
                    }
                    // The empty hint waits for loading to finish so it doesn't appear during the
                    // first load.
                    if (playlists.isEmpty() && !playlistsLoading) item { PlaylistHint("Aún no tienes playlists.") }
                    // Rows are keyed by playlist id; the row item receives the track counts in
                    // playlistItems, the previews and selectedOwnId.
                    items(
                        count = playlists.size,
                        key = { playlists[it].id },
                        itemContent = { i -> OwnPlaylistItem(playlists, playlistItems, ownPreviewTracks, selectedOwnId)(this, i) },
                    )
                } else {
                    // The same wait-for-loading rule applies to the public hint.
                    if (publicPlaylists.isEmpty() && !publicLoading) item { PlaylistHint("Todavía no hay playlists públicas.") }
                    // Public rows use string keys prefixed with "public_" and receive
                    // selectedPublicId to open a detail.
                    items(
                        count = publicPlaylists.size,
                        key = { "public_" + publicPlaylists[it].publicId },
                        itemContent = { i -> PublicPlaylistListItem(publicPlaylists, selectedPublicId)(this, i) },
                    )
                    // A non-null next offset means another page exists; the button stays disabled
                    // while a page or a refresh is loading, so one tap can't start a second
                    // overlapping load.
                    if (publicNextOffset != null) {
                        item {
                            OutlinedButton(
                                onClick = onLoadMorePublic,
                                enabled = !publicLoadingMore && !publicLoading,
                                modifier = Modifier.fillMaxWidth().testTag("public_playlists_load_more"),
                            ) { Text(if (publicLoadingMore) "Cargando…" else "Cargar más") }
                        }
                    }
                }
            }
        }
    }

    // Dialogs sit outside the LazyColumn and are driven by the states set from the rows and cards.
    if (showCreate.value) {
        // Closing both hides the dialog and empties the typed name, so the next create starts
        // blank; the create action is also handed this closer.
        val close = { showCreate.value = false; newName.value = "" }
        PlaylistNameDialog(
            title = "Nueva playlist", confirm = "Crear", name = newName, onDismiss = close,
            onConfirm = CreatePlaylistAction(onCreate, close, newName),
        )
    }
    // The field starts from the current name and is keyed on the target, so renaming another
    // playlist starts fresh; confirm sends the trimmed name, e.g. "  Rock " becomes "Rock".
    renameTarget.value?.let { target ->
        val name = remember(target) { mutableStateOf(target.name) }
        PlaylistNameDialog(
            title = "Renombrar playlist", confirm = "Guardar", name = name, onDismiss = { renameTarget.value = null },
            onConfirm = { onRename(target.id, name.value.trim()); renameTarget.value = null },
        )
    }
    // Copying a public playlist pre-fills its name and sends its publicId with the trimmed name
    // the user keeps.
    copyTarget.value?.let { target ->
        val name = remember(target) { mutableStateOf(target.name) }
        PlaylistNameDialog(
            title = "Guardar copia propia", confirm = "Guardar", name = name, onDismiss = { copyTarget.value = null },
            onConfirm = { onCopyPublic(target.publicId, name.value.trim()); copyTarget.value = null },
        )
    }
    // The pair's flag is the requested state, so one dialog serves both directions with a matching
    // title, warning and button.
    visibilityTarget.value?.let { (playlist, public) ->
        PlaylistConfirmDialog(
            title = if (public) "¿Hacer pública «${playlist.name}»?" else "¿Hacer privada «${playlist.name}»?",
            text = if (public) "Cualquier usuario del servidor podrá verla, reproducirla y copiarla."
            else "Dejará de aparecer en las playlists públicas.",
            confirm = if (public) "Hacer pública" else "Hacer privada",
            onDismiss = { visibilityTarget.value = null },
            onConfirm = { onSetPublic(playlist.id, public); visibilityTarget.value = null },
        )
    }
    // Besides onDelete and the target, the delete action is handed the own selection state and the
    // delete target state.
    deleteTarget.value?.let { target ->
        PlaylistConfirmDialog(
            title = "¿Eliminar «${target.name}»?",
            text = "La playlist se borrará; las canciones siguen en tu biblioteca.",
            confirm = "Eliminar",
            onDismiss = { deleteTarget.value = null },
            onConfirm = DeletePlaylistAction(onDelete, target, selectedOwnId, deleteTarget),
        )
    }
    // Confirm removes that track from that playlist and clears the target; dismiss goes through
    // the clear helper.
    removeTarget.value?.let { (playlist, track) ->
        PlaylistConfirmDialog(
            title = "¿Quitar «${track.displayTitle}»?",
            text = "Se quitará de «${playlist.name}».",
            confirm = "Quitar",
            onDismiss = PlaylistManagerClearRemoveTarget(removeTarget),
            onConfirm = { onRemoveTrack(playlist.id, track); removeTarget.value = null },
        )
    }
}

/**
 * Muted text for empty states and hints.
 */
@Composable
private fun PlaylistHint(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(8.dp))
}

/**
 * One read-only track row with its 1-based position: index 0 shows "1".
 */
@Composable
private fun PlaylistTrackLine(index: Int, track: MusicTrack) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("${index + 1}", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(track.displayTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                track.displaySubtitle, maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * The caller owns the name state; confirm stays disabled while the name is empty or only spaces,
 * and the field is single-line.
 */
@Composable
private fun PlaylistNameDialog(
    title: String,
    confirm: String,
    name: MutableState<String>,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = name.value,
                onValueChange = NewNameChangeHandler(name),
                label = { Text("Nombre") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("playlist_name_field"),
            )
        },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = name.value.isNotBlank(), modifier = Modifier.testTag("playlist_dialog_confirm")) {
                Text(confirm)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}

/**
 * Confirmation dialog with no enable rules; its confirm button shares the
 * "playlist_dialog_confirm" tag with the name dialog.
 */
@Composable
private fun PlaylistConfirmDialog(title: String, text: String, confirm: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onConfirm, modifier = Modifier.testTag("playlist_dialog_confirm")) { Text(confirm) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}

/**
 * Shared card shell, clickable only when onClick is non-null, which leaves the detail cards inert.
 */
@Composable
private fun PlaylistCard(tag: String, onClick: (() -> Unit)?, content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().testTag(tag).let { if (onClick != null) it.clickable(onClick = onClick) else it },
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f),
        tonalElevation = 2.dp,
    ) { Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) { content() } }
}

@Composable
private fun PlaylistPreviewLine(previewTracks: List<MusicTrack>) {
    // With no previews no line is drawn; otherwise titles are joined with " · " on one ellipsized
    // line.
    if (previewTracks.isEmpty()) return
    Text(
        previewTracks.joinToString(" · ") { it.displayTitle }, maxLines = 1, overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * A list card for an own playlist; trackCount comes from the caller, and the favourites playlist
 * gets a heart before its name.
 */
@Composable
internal fun OwnPlaylistManagerRow(
    playlist: MusicPlaylist,
    trackCount: Int,
    previewTracks: List<MusicTrack>,
    onClick: () -> Unit,
) {
    PlaylistCard("playlist_own_${playlist.id}", onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (playlist.isFavorite) Icon(Icons.Outlined.Favorite, contentDescription = null, modifier = Modifier.padding(end = 6.dp))
            Text(playlist.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Reads e.g. "12 canciones · Pública".
        Text(
            "$trackCount canciones · " + if (playlist.isPublic) "Pública" else "Privada",
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        PlaylistPreviewLine(previewTracks)
    }
}

/**
 * A list card for a public playlist showing its creator and the reported track count.
 */
@Composable
internal fun PublicPlaylistManagerRow(
    playlist: PublicMusicPlaylist,
    previewTracks: List<MusicTrack>,
    onClick: () -> Unit,
) {
    PlaylistCard("playlist_public_${playlist.publicId}", onClick) {
        Text(playlist.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(
            "de ${playlist.creator} · ${playlist.trackCount} canciones",
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        PlaylistPreviewLine(previewTracks)
    }
}

/**
 * Detail card for an own playlist; Play needs at least one track and no running action.
 */
@Composable
internal fun PlaylistOwnershipCard(
    playlist: MusicPlaylist,
    trackCount: Int,
    loading: Boolean,
    onPlay: () -> Unit,
    onRename: () -> Unit,
    onVisibilityChange: () -> Unit,
    onDelete: () -> Unit,
) {
    PlaylistCard("playlist_ownership_card", null) {
        Text(
            "$trackCount canciones · " + if (playlist.isPublic) "Pública" else "Privada",
            style = MaterialTheme.typography.bodyMedium
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onPlay, enabled = trackCount > 0 && !loading, modifier = Modifier.testTag("playlist_play")) {
                Icon(Icons.Outlined.PlayArrow, contentDescription = null)
                Text("Reproducir")
            }
            OutlinedButton(onClick = onVisibilityChange, enabled = !loading, modifier = Modifier.testTag("playlist_visibility")) {
                // The visibility button names the opposite of the current state.
                Text(if (playlist.isPublic) "Hacer privada" else "Hacer pública")
            }
        }
        // The favourites playlist keeps its name and can't be deleted.
        if (!playlist.isFavorite) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onRename, enabled = !loading, modifier = Modifier.testTag("playlist_rename")) { Text("Renombrar") }
                TextButton(onClick = onDelete, enabled = !loading, modifier = Modifier.testTag("playlist_delete")) { Text("Eliminar") }
            }
        }
    }
}

/**
 * Detail card for a public playlist: Play needs a blank blocked reason, at least one item and no
 * running action, and Copy is off for playlists the user already owns.
 */
@Composable
internal fun PublicPlaylistDetailCard(
    playlist: PublicMusicPlaylist,
    loading: Boolean,
    playbackBlockedReason: String,
    onPlay: () -> Unit,
    onCopy: () -> Unit,
) {
    PlaylistCard("public_playlist_detail", null) {
        Text("de ${playlist.creator} · ${playlist.trackCount} canciones", style = MaterialTheme.typography.bodyMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = onPlay,
                enabled = playbackBlockedReason.isBlank() && playlist.items.isNotEmpty() && !loading,
                modifier = Modifier.testTag("public_playlist_play"),
            ) {
                Icon(Icons.Outlined.PlayArrow, contentDescription = null)
                Text("Reproducir")
            }
            OutlinedButton(
                onClick = onCopy,
                enabled = !playlist.owned && !loading,
                modifier = Modifier.testTag("public_playlist_copy"),
                content = { PublicPlaylistSaveIconContent(playlist)(this) },
            )
        }
        // The blocking reason shows in the error colour under the buttons.
        if (playbackBlockedReason.isNotBlank()) {
            Text(playbackBlockedReason, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }
    }
}

/**
 * Setting the id is all it takes to open the detail, since the screen derives the selection from
 * it on each composition.
 */
internal class OwnPlaylistSelectAction(
    private val playlist: MusicPlaylist,
    private val selectedOwnId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        selectedOwnId.value = playlist.id
    }
}

/**
 * Opens a public detail, which shows only while no own selection matches.
 */
internal class PublicPlaylistSelectAction(
    private val playlist: PublicMusicPlaylist,
    private val selectedPublicId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selectedPublicId.value = playlist.publicId
    }
}

/**
 * Plays the track list captured when the action was built.
 */
internal class PlaylistPlayAction(
    private val onPlay: (List<MusicTrack>) -> Unit,
    private val tracks: List<MusicTrack>,
) : () -> Unit {
    override fun invoke() = onPlay(tracks)
}

/** The list with the track at fromIndex moved to toIndex. */
internal fun movePlaylistTrack(currentTracks: List<MusicTrack>, fromIndex: Int, toIndex: Int): List<MusicTrack> =
    currentTracks.toMutableList().apply { add(toIndex, removeAt(fromIndex)) }
