/*
 * Composes the Library's dialogs from MutableState flags and nullable targets owned by the caller.
 * A dialog is drawn while its flag is true or its target is non-null, and the close lambdas passed
 * here write false or null back. NameDialog and ConfirmDialog run their action and then onDismiss
 * in the same click, without waiting for any result. TrackMetadataDialog instead stays open and
 * hands its target to MetadataEditResultHandler together with an error callback.
 * LibraryTrackDialogs moves from the download dialog to CloudSaveDialog through a cloudTarget
 * state of its own. The hidden-tracks manager restores tracks through restoreTracksToLibrary with
 * the caller's prefs and hidden-id state.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.StorageEntry

// Dialogs of the Library: playlists, metadata edit, delete, hidden tracks, multi-select; and the
// track dialogs of the home screen (keep offline / save to cloud, add to a playlist).

@Composable
private fun NameDialog(title: String, initial: String, confirm: String, onConfirm: (String) -> Unit, onDismiss: () -> Unit) {
    // initial is read only when the dialog first enters composition; later changes to it while the
    // dialog stays open are ignored.
    val name = remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss, title = { Text(title) },
        text = { OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth().testTag("name_dialog_input"), label = { Text("Nombre") }, singleLine = true) },
        confirmButton = { TextButton(onClick = { onConfirm(name.value.trim()); onDismiss() }, enabled = name.value.isNotBlank()) { Text(confirm) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}

@Composable
private fun ConfirmDialog(title: String, text: String, confirm: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss, title = { Text(title) }, text = { Text(text) },
        confirmButton = { TextButton(onClick = { onConfirm(); onDismiss() }, modifier = Modifier.testTag("confirm_dialog_ok")) { Text(confirm) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}

/** Title, artist and file name of a track; the result closes the dialog or shows the error. */
@Composable
private fun TrackMetadataDialog(
    track: MusicTrack, target: MutableState<MusicTrack?>, onEditMetadata: (MusicTrack, String, String, String, (String?) -> Unit) -> Unit
) {
    // Keyed on track.id, so opening the dialog for another track resets the fields, the error and
    // the saving flag. The same track keeps its typed text across recompositions.
    val title = remember(track.id) { mutableStateOf(track.displayTitle) }
    val artist = remember(track.id) { mutableStateOf(track.artist) }
    val filename = remember(track.id) { mutableStateOf(track.name) }
    val error = remember(track.id) { mutableStateOf<String?>(null) }
    val saving = remember(track.id) { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = { target.value = null },
        title = { Text("Editar metadatos") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(title.value, { title.value = it }, Modifier.fillMaxWidth().testTag("metadata_title"), label = { Text("Título") }, singleLine = true)
                OutlinedTextField(artist.value, { artist.value = it }, Modifier.fillMaxWidth().testTag("metadata_artist"), label = { Text("Artista") }, singleLine = true)
                OutlinedTextField(filename.value, { filename.value = it }, Modifier.fillMaxWidth().testTag("metadata_filename"), label = { Text("Archivo") }, singleLine = true)
                // The guess uses the file name without its last extension: "a.b.mp3" gives the
                // stem "a.b", and a name with no dot is used whole. The title is always replaced,
                // but the artist only when the guess has one, so an existing artist isn't cleared.
                TextButton(onClick = {
                    val guess = metadataFromFilenameStem(filename.value.substringBeforeLast('.'))
                    title.value = guess.title
                    if (guess.artist.isNotBlank()) artist.value = guess.artist
                }) { Text("Tomar del nombre de archivo") }
                // The error set by the edit callback is shown under the fields.
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(enabled = !saving.value && title.value.isNotBlank(), modifier = Modifier.testTag("metadata_save"), onClick = {
                saving.value = true
                onEditMetadata(track, title.value, artist.value, filename.value, MetadataEditResultHandler({ error.value = it; saving.value = false }, target))
            }) { Text("Guardar") }
        },
        dismissButton = { TextButton(onClick = { target.value = null }) { Text("Cancelar") } }
    )
}

/** Playlists to add tracks to: favourites, an own playlist or a new one. */
@Composable
private fun PlaylistPickerDialog(
    playlists: List<MusicPlaylist>, count: Int, onPick: (Int) -> Unit, onFavorites: (() -> Unit)?, onCreate: (String) -> Unit, onDismiss: () -> Unit
) {
    // Holds the name typed for a new playlist; it starts empty each time the picker enters
    // composition.
    val name = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (count == 1) "Agregar a playlist" else "Agregar $count canciones a playlist") },
        text = {
            LazyColumn(Modifier.heightIn(max = 360.dp)) {
                // The Favoritas entry exists only when onFavorites is given. In that case
                // playlists flagged isFavorite are filtered out below, so favourites don't appear
                // twice. With onFavorites null, the favourite playlist shows as an ordinary entry.
                onFavorites?.let { item { TextButton(onClick = { it(); onDismiss() }) { Text("Favoritas") } } }
                // Items are keyed by playlist id, and LazyColumn rejects duplicate keys, so ids in
                // the list must be unique.
                items(playlists.filterNot { onFavorites != null && it.isFavorite }, key = { it.id }) { playlist ->
                    TextButton(onClick = AddToPlaylistAction(onPick, playlist, onDismiss), modifier = Modifier.fillMaxWidth()) { Text(playlist.name) }
                }
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(name.value, { name.value = it }, Modifier.weight(1f), label = { Text("Nueva playlist") }, singleLine = true)
                        // Creates with the trimmed name and closes. Favoritas, Crear and Cerrar
                        // each call onDismiss after their action.
                        TextButton(enabled = name.value.isNotBlank(), onClick = { onCreate(name.value.trim()); onDismiss() }) { Text("Crear") }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cerrar") } }
    )
}

/** Play, queue, add to a playlist or hide the tracks picked in multi-select. */
@Composable
internal fun LibrarySelectionActions(
    selected: List<MusicTrack>, onPlayTracks: (List<MusicTrack>) -> Unit, onQueue: (MusicTrack) -> Unit, onAddToPlaylist: () -> Unit, onHide: () -> Unit
) {
    // Every button acts on the same selected list. Play passes it whole, queue walks it in list
    // order, and add and hide defer to the caller.
    Row(Modifier.fillMaxWidth().testTag("library_selection_actions"), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilledTonalButton(onClick = { onPlayTracks(selected) }) { Text("Reproducir") }
        TextButton(onClick = { selected.forEach(onQueue) }) { Text("A la cola") }
        TextButton(onClick = onAddToPlaylist) { Text("A playlist") }
        TextButton(onClick = onHide, modifier = Modifier.testTag("library_selection_hide")) { Text("Ocultar") }
    }
}

/**
 * Each dialog below checks its own state, so several can be composed at once if more than one flag
 * or target is set.
 */
@Composable
internal fun LibraryDialogs(
    playlists: List<MusicPlaylist>, showCreatePlaylist: MutableState<Boolean>, onCreatePlaylist: (String) -> Unit,
    renameTarget: MutableState<MusicPlaylist?>, onRenamePlaylist: (Int, String) -> Unit,
    deleteTarget: MutableState<MusicPlaylist?>, onDeletePlaylist: (Int) -> Unit,
    metadataEditTarget: MutableState<MusicTrack?>, onEditMetadata: (MusicTrack, String, String, String, (String?) -> Unit) -> Unit,
    deleteTrackTarget: MutableState<MusicTrack?>, onDelete: (MusicTrack) -> Unit,
    showHiddenTracksManager: MutableState<Boolean>, hiddenTracks: List<MusicTrack>, prefs: SharedPreferences,
    hiddenTrackIdState: HiddenLibraryTrackIds, haptics: HapticFeedback, showSelectionPicker: MutableState<Boolean>,
    selected: List<MusicTrack>, onAddTrackToPlaylist: (Int, List<MusicTrack>) -> Unit,
    onCreatePlaylistWithTracks: (String, List<MusicTrack>) -> Unit, onAddTracksToFavorites: (List<MusicTrack>) -> Unit,
    onSelectionDone: () -> Unit,
) {
    // NameDialog's trailing lambda is its onDismiss, which lowers the flag after create or cancel.
    if (showCreatePlaylist.value) NameDialog("Crear playlist", "", "Crear", onCreatePlaylist) { showCreatePlaylist.value = false }
    // Rename sends the captured playlist's id with the trimmed new name and then clears
    // renameTarget.
    renameTarget.value?.let { p -> NameDialog("Renombrar playlist", p.name, "Renombrar", { onRenamePlaylist(p.id, it) }) { renameTarget.value = null } }
    deleteTarget.value?.let { p -> ConfirmDialog("Eliminar playlist", "¿Eliminar \"${p.name}\"?", "Eliminar", { onDeletePlaylist(p.id) }) { deleteTarget.value = null } }
    // The dialog receives the target state itself because it must close itself rather than close
    // on click.
    metadataEditTarget.value?.let { TrackMetadataDialog(it, metadataEditTarget, onEditMetadata) }
    // onDelete runs with the captured track and then deleteTrackTarget is cleared; nothing here
    // waits for the server.
    deleteTrackTarget.value?.let { t ->
        ConfirmDialog("Eliminar canción", "¿Eliminar \"${t.displayTitle}\" del servidor? No se puede deshacer.", "Eliminar", { onDelete(t) }) { deleteTrackTarget.value = null }
    }
    if (showSelectionPicker.value) {
        // done both hides the picker and calls onSelectionDone. Because the favourites, create and
        // close paths call onDismiss, those paths end the selection as well.
        val done = { showSelectionPicker.value = false; onSelectionDone() }
        PlaylistPickerDialog(
            playlists, selected.size, { onAddTrackToPlaylist(it, selected) }, { onAddTracksToFavorites(selected) },
            { onCreatePlaylistWithTracks(it, selected) }, done
        )
    }
    // selectionMode and selectedIds are remembered inside this branch, so each opening of the
    // manager starts out of selection mode with nothing selected.
    if (showHiddenTracksManager.value) {
        val selectionMode = remember { mutableStateOf(false) }
        val selectedIds = remember { HiddenLibraryTrackIds(emptySet()) }
        // Single-track restore goes through the list's trailing lambda as listOf(it), and
        // multi-restore passes the selected tracks, so both share this lambda.
        val restore = { tracks: List<MusicTrack> -> restoreTracksToLibrary(prefs, hiddenTrackIdState, haptics, tracks) }
        AlertDialog(
            onDismissRequest = { showHiddenTracksManager.value = false },
            title = { Text("Canciones ocultas (${hiddenTracks.size})") },
            text = {
                if (hiddenTracks.isEmpty()) Text("No hay canciones ocultas.")
                else LazyColumn(Modifier.heightIn(max = 420.dp).testTag("hidden_tracks_list"), content = HiddenTracksLazyListContent(
                    hiddenTracks, selectedIds.ids, selectionMode, selectedIds, haptics) { restore(listOf(it)) })
            },
            confirmButton = {
                if (selectionMode.value) {
                    // The restore action gets the selection ids, the restore lambda, the hidden
                    // list it picks from and the mode flag; the label reflects the current
                    // selection ids.
                    TextButton(onClick = RestoreSelectedAction(selectedIds, restore, hiddenTracks, selectionMode)) { HiddenLibraryTracksDialogRestoreLabel(selectedIds.ids) }
                } else TextButton(onClick = { showHiddenTracksManager.value = false }) { Text("Cerrar") }
            },
            dismissButton = { if (selectionMode.value) TextButton(onClick = ClearSelectionAction(selectedIds, selectionMode)) { Text("Cancelar") } }
        )
    }
}

/** Browse the user's cloud folders, create one, and save the track there (optionally into a playlist). */
@Composable
internal fun CloudSaveDialog(
    track: MusicTrack, state: AppUiState, playlists: List<MusicPlaylist>, onLoadFolder: (String) -> Unit,
    onCreateFolder: (String, String) -> Unit, onSave: (String, Int?) -> Unit, onClearSaveStatus: () -> Unit, onDismiss: () -> Unit
) {
    // Keyed on track.id, so the root folder "" is requested when the dialog opens and again if it
    // is reused for another track.
    LaunchedEffect(track.id) { onLoadFolder("") }
    val newFolder = remember { mutableStateOf("") }
    val localError = remember { mutableStateOf<String?>(null) }
    val addToPlaylist = remember { mutableStateOf(false) }
    val selectedPlaylistId = remember { mutableStateOf<Int?>(null) }
    // Slashes are trimmed from both ends, so "/music/rock/" becomes "music/rock", and the header
    // shows it as "/music/rock".
    val path = state.cloudPath.trim('/')
    // close is shared by the dismiss request and the Cerrar button, so both paths clear the save
    // status before closing.
    val close = CloudSaveDialogCloseAction(onClearSaveStatus, onDismiss)
    AlertDialog(
        onDismissRequest = close,
        title = { Text("Guardar en la nube") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("${track.displayTitle} → /$path", style = MaterialTheme.typography.bodySmall)
                LazyColumn(Modifier.heightIn(max = 240.dp).testTag("cloud_folders")) {
                    // ".." appears only below the root. The parent is taken with
                    // substringBeforeLast('/', ""), so "music/rock" gives "music" and "music"
                    // gives "" (the root).
                    if (path.isNotBlank()) item { TextButton(onClick = CloudSaveDialogParentFolderAction(onLoadFolder, path.substringBeforeLast('/', ""))) { Text("..") } }
                    // Only directory entries are listed; files in the current folder are not
                    // shown.
                    val folders = state.cloudEntries.filter(StorageEntry::isDir)
                    items(folders.size, CloudSaveDialogItemsKey(CloudSaveDialogEntryName, folders), CloudSaveDialogItemsContentType(CloudSaveDialogItemsNoType, folders)) { i ->
                        val name = folders[i].name
                        // Only non-blank parts are joined, so from the root "rock" opens "rock"
                        // rather than "/rock", and from "music" it opens "music/rock".
                        TextButton(onClick = CloudSaveDialogFolderAction(onLoadFolder, listOf(path, name).filter(String::isNotBlank).joinToString("/"))) { Text("/$name") }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(newFolder.value, { newFolder.value = it }, Modifier.weight(1f).testTag("cloud_new_folder"), label = { Text("Nueva carpeta") }, singleLine = true)
                    // The folder is created under the current path with the trimmed name. The
                    // field is cleared at once, without waiting for the result.
                    TextButton(enabled = newFolder.value.isNotBlank(), onClick = { CreateCloudFolderHandler(onCreateFolder)(path, newFolder.value.trim()); newFolder.value = "" }) { Text("Crear") }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(addToPlaylist.value, { addToPlaylist.value = it })
                    Text("Agregar a una playlist")
                }
                // Tapping a playlist selects that single id. Unchecking the box hides the list but
                // keeps selectedPlaylistId as it was.
                if (addToPlaylist.value) playlists.forEach { p ->
                    TextButton(onClick = { selectedPlaylistId.value = p.id }) { Text((if (selectedPlaylistId.value == p.id) "✓ " else "") + p.name) }
                }
                (localError.value ?: state.cloudError ?: state.cloudSaveError)?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // The success text shows only when the recorded success id is this track's, so a
                // save of another track isn't reported here.
                if (state.cloudSaveSuccessId == track.id) Text("Guardada en la nube.", color = MaterialTheme.colorScheme.primary)
            }
        },
        confirmButton = {
            TextButton(
                onClick = CloudSaveDialogSaveAction(onSave, path, localError, addToPlaylist, selectedPlaylistId),
                enabled = !state.cloudSaving, modifier = Modifier.testTag("cloud_save"), content = { CloudSaveDialogSaveButtonContent(state.cloudSaving)(this) }
            )
        },
        dismissButton = { TextButton(onClick = close) { Text("Cerrar") } }
    )
}

/** The home screen's track dialogs: keep a track offline or save it to the cloud; add it to a playlist. */
@Composable
internal fun LibraryTrackDialogs(
    state: AppUiState, downloadTarget: MutableState<MusicTrack?>, playlistTarget: MutableState<MusicTrack?>,
    onDownloadTrack: (MusicTrack, Boolean) -> Unit, onDeleteOffline: (String) -> Unit, onLoadCloudFolder: (String) -> Unit,
    onCreateCloudFolder: (String, String) -> Unit, onSaveTrackToCloud: (MusicTrack, String, Int?) -> Unit,
    onClearCloudStatus: () -> Unit, onAddTracksToPlaylist: (Int, List<MusicTrack>) -> Unit,
    onCreatePlaylistWithTracks: (String, List<MusicTrack>) -> Unit,
) {
    // Local to this composable. The download dialog hands a track to the cloud dialog by setting
    // this state and clearing downloadTarget in the same click.
    val cloudTarget = remember { mutableStateOf<MusicTrack?>(null) }
    downloadTarget.value?.let { track ->
        val saved = state.offline[track.id]?.let { it.audioPath != null || it.videoPath != null } == true
        val close = { downloadTarget.value = null }
        AlertDialog(
            onDismissRequest = close,
            title = { Text("Descargar") },
            text = {
                Column {
                    Text(track.displayTitle, style = MaterialTheme.typography.bodyMedium)
                    // The Boolean sent to onDownloadTrack tells the two save buttons apart: true
                    // for this one, false for "Guardar con video".
                    TextButton(onClick = { onDownloadTrack(track, true); close() }, modifier = Modifier.testTag("download_audio")) { Text("Guardar en el dispositivo") }
                    TextButton(onClick = { onDownloadTrack(track, false); close() }) { Text("Guardar con video") }
                    // Deleting the local copy is offered only when saved is true.
                    if (saved) TextButton(onClick = { onDeleteOffline(track.id); close() }, modifier = Modifier.testTag("download_delete_offline")) { Text("Eliminar descarga local") }
                    TextButton(onClick = { cloudTarget.value = track; close() }, modifier = Modifier.testTag("download_cloud")) { Text("Guardar en la nube") }
                }
            },
            confirmButton = { TextButton(onClick = close) { Text("Cerrar") } }
        )
    }
    // SaveTrackToCloudHandler binds the track to onSaveTrackToCloud so it fits CloudSaveDialog's
    // (String, Int?) save callback. The trailing lambda clears cloudTarget.
    cloudTarget.value?.let { track ->
        CloudSaveDialog(
            track, state, state.playlists, onLoadCloudFolder, onCreateCloudFolder, SaveTrackToCloudHandler(onSaveTrackToCloud, track),
            onClearCloudStatus
        ) { cloudTarget.value = null }
    }
    // The single-track picker passes count 1, so the title reads "Agregar a playlist". Its null
    // onFavorites hides Favoritas and leaves favourite playlists in the list.
    playlistTarget.value?.let { track ->
        PlaylistPickerDialog(
            state.playlists, 1, { onAddTracksToPlaylist(it, listOf(track)) }, null, { onCreatePlaylistWithTracks(it, listOf(track)) }
        ) { playlistTarget.value = null }
    }
}

