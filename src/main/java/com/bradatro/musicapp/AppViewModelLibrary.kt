/*
 * Home and Library actions: each marks work in _state where needed, runs a repository or offline
 * repository call on Dispatchers.IO, and writes the result or a readable error back into _state.
 * Flags such as downloadingIds, deletingTrackId, cloudLoading and cloudSaving both show work in
 * progress and, for downloads and deletes, block duplicates. Successful server changes patch the
 * loaded catalogue in place; saving to the cloud instead reloads the catalogue. Errors pass
 * through userMessage, which lets coroutine cancellation propagate instead of showing it.
 */
package com.bradatro.musicapp

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.bradatro.musicapp.data.MusicTrack
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Home and Library members: search and filters, favourites, keep offline, edit and delete a
// track, save a track to the server's storage (the user's private area).

private fun Throwable.userMessage(): String {
    // runCatching also catches CancellationException; rethrowing it from the failure handler keeps
    // cancellation from being shown as an error.
    if (this is CancellationException) throw this
    // A null message becomes an empty string before friendlyMusicError.
    return friendlyMusicError(message.orEmpty())
}

fun AppViewModel.onSearchQueryChange(query: String) {
    _state.update { it.copy(query = query) }
    // Every query change starts an online search.
    runOnlineSearch(query)
}

fun AppViewModel.setOnlyFavorites(only: Boolean) = _state.update { it.copy(onlyFavorites = only) }

/**
 * The choice is also stored as the preference.
 */
fun AppViewModel.setOnlyDownloaded(only: Boolean) =
    _state.update { it.copy(onlyDownloaded = only, onlyDownloadedPreference = only) }

/** Adds the track to the favourites playlist or takes it out (the server answers which). */
fun AppViewModel.toggleFavorite(track: MusicTrack) {
    viewModelScope.launch(Dispatchers.IO) {
        runCatching {
            // Zero means the favourites playlist id is not known yet, so the playlists are fetched
            // to get it.
            val favoriteId = _state.value.favoritePlaylistId.takeIf { it != 0 } ?: repo.fetchPlaylists().favoriteId
            // The server answers whether the track was added (true) or removed.
            val added = repo.togglePlaylistItem(favoriteId, track.scope, track.path)
            _state.update { s ->
                val ids = s.playlistItems[favoriteId].orEmpty()
                s.copy(
                    favoritePlaylistId = favoriteId,
                    tracks = s.tracks.map { if (it.id == track.id) it.copy(favorite = added) else it },
                    playlistItems = s.playlistItems + (favoriteId to if (added) ids + track.id else ids - track.id)
                )
            }
        }.onFailure { e -> _state.update { it.copy(error = e.userMessage()) } }
    }
}

/** Keeps one track on the device (audio only or with its video). */
fun AppViewModel.downloadTrack(track: MusicTrack, audioOnly: Boolean) = downloadTracks(listOf(track), audioOnly)

/** Keeps every track of a playlist on the device. */
fun AppViewModel.downloadPlaylist(playlistId: Int, audioOnly: Boolean) {
    val s = _state.value
    val ids = s.playlistItems[playlistId].orEmpty()
    // Loaded playlist tracks are preferred; otherwise the catalogue is filtered, which keeps
    // catalogue order and misses tracks not in it.
    downloadTracks(s.playlistTracks[playlistId] ?: s.tracks.filter { it.id in ids }, audioOnly)
}

/** Keeps the given tracks (a folder, a playlist) on the device, one after another. */
fun AppViewModel.downloadTracks(tracks: List<MusicTrack>, audioOnly: Boolean) {
    // Tracks already downloading are skipped, so repeated taps do not start a second download.
    val todo = tracks.filter { it.id !in _state.value.downloadingIds }
    if (todo.isEmpty()) return
    // Ids are marked before the work starts so the UI shows progress at once.
    _state.update { it.copy(downloadingIds = it.downloadingIds + todo.map(MusicTrack::id)) }
    viewModelScope.launch(Dispatchers.IO) {
        var saved = 0
        var failure: String? = null
        // Tracks download one by one; a failure does not stop the rest.
        for (track in todo) {
            runCatching { offlineRepo.download(track, audioOnly) }
                .onSuccess { entry ->
                    saved++
                    _state.update { it.copy(offline = it.offline + (track.id to entry), downloadingIds = it.downloadingIds - track.id) }
                }
                .onFailure { e ->
                    Log.i("MSO", "offline download failed id=${track.id}: ${e.message}")
                    // Only the last failure's message is kept.
                    failure = e.userMessage()
                    _state.update { it.copy(downloadingIds = it.downloadingIds - track.id) }
                }
        }
        // E.g. 3 tracks with 2 saved give "2 de 3"; a single failed track gives "0 de 1". Without
        // failures the earlier error stays.
        _state.update {
            it.copy(
                trackActionMessage = if (todo.size == 1 && saved == 1) "Guardada en el dispositivo: ${todo[0].displayTitle}"
                else "Guardadas en el dispositivo: $saved de ${todo.size}",
                error = failure ?: it.error
            )
        }
    }
}

/** Deletes the device copy of a track. */
fun AppViewModel.deleteOffline(trackId: String) {
    viewModelScope.launch(Dispatchers.IO) {
        // deleteEntry returns the remaining entries, which replace the map.
        val entries = offlineRepo.deleteEntry(trackId)
        _state.update { it.copy(offline = entries, trackActionMessage = "Descarga local eliminada") }
    }
}

/** Title, artist and file name of a track on the server; done gets null on success, else the error. */
fun AppViewModel.editTrackMetadata(track: MusicTrack, title: String, artist: String, filename: String, done: (String?) -> Unit) {
    viewModelScope.launch(Dispatchers.IO) {
        // All three fields are trimmed before sending.
        val error = runCatching { repo.updateTrackMetadata(track.scope, track.path, title.trim(), artist.trim(), filename.trim()) }
            .fold({ update ->
                val offline = if (update.renamed) offlineRepo.migrateEntryId(update.previousId, update.track.id) else null
                _state.update { s ->
                    s.copy(
                        tracks = s.tracks.map { if (it.id == track.id || it.id == update.previousId) update.track else it },
                        offline = offline ?: s.offline,
                        trackActionMessage = "Metadatos actualizados: ${update.track.displayTitle}"
                    )
                }
                null
            }, { it.userMessage() })
        // The callback runs on the main thread with null or the error text.
        withContext(Dispatchers.Main) { done(error) }
    }
}

/** Deletes a track from the server (admins). */
fun AppViewModel.deleteTrack(track: MusicTrack) {
    // Only one delete runs at a time; further calls are ignored until it ends.
    if (_state.value.deletingTrackId != null) return
    _state.update { it.copy(deletingTrackId = track.id) }
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { repo.deleteMusicTrack(track.scope, track.path) }
            .onSuccess { result ->
                _state.update { s ->
                    s.copy(
                        tracks = s.tracks.filterNot { it.id == track.id || it.id == result.deletedId },
                        deletingTrackId = null, trackActionMessage = "Eliminada: ${track.displayTitle}"
                    )
                }
            }
            .onFailure { e -> _state.update { it.copy(deletingTrackId = null, error = e.userMessage()) } }
    }
}

/** Lists a folder of the user's cloud storage for the save dialog. */
fun AppViewModel.listStorage(path: String) {
    _state.update { it.copy(cloudLoading = true, cloudError = null) }
    viewModelScope.launch(Dispatchers.IO) {
        // Always the private area.
        runCatching { repo.listStorage("private", path) }
            .onSuccess { list -> _state.update { it.copy(cloudLoading = false, cloudPath = list.path, cloudEntries = list.entries) } }
            .onFailure { e -> _state.update { it.copy(cloudLoading = false, cloudError = e.userMessage()) } }
    }
}

fun AppViewModel.createFolder(path: String, name: String) {
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { repo.createFolder("private", path, name.trim()) }
            .onSuccess { listStorage(path) }
            .onFailure { e -> _state.update { it.copy(cloudError = e.userMessage()) } }
    }
}

/** Copies a track into a folder of the user's cloud storage, optionally adding it to a playlist. */
fun AppViewModel.saveTrackToCloud(track: MusicTrack, path: String, playlistId: Int?) {
    // The previous save result is cleared before the new attempt.
    _state.update { it.copy(cloudSaving = true, cloudSaveError = null, cloudSaveSuccessId = null) }
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { repo.saveTrackToCloud(track.scope, track.path, path, playlistId) }
            .onSuccess { result ->
                _state.update {
                    it.copy(cloudSaving = false, cloudSaveSuccessId = track.id, trackActionMessage = "Guardada en la nube: /${result.path}")
                }
                // The catalogue is reloaded so the new copy appears.
                refreshTracks(userInitiated = false)
            }
            .onFailure { e -> _state.update { it.copy(cloudSaving = false, cloudSaveError = e.userMessage()) } }
    }
}

fun AppViewModel.clearCloudSaveStatus() = _state.update { it.copy(cloudSaveError = null, cloudSaveSuccessId = null) }
