package com.bradatro.musicapp

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.PlaylistPublishException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Playlists: own playlists (load, create, rename, delete, add / remove / reorder tracks, public or
// private) and the public ones (paged list, copy into own playlists).

private fun Throwable.playlistMessage(): String {
    if (this is CancellationException) throw this
    return if (this is PlaylistPublishException) playlistPublishErrorMessage(blockedCount, reasons)
    else friendlyMusicError(message.orEmpty())
}

/** Fetches the own playlists and their items into the four playlist maps of the state. */
private suspend fun AppViewModel.reloadPlaylists() {
    val response = repo.fetchPlaylists()
    val order = playlistTrackOrder(response.items)
    val byPlaylist = response.items.groupBy { it.playlistId }
    _state.update { s ->
        val catalog = s.tracks.associateBy(MusicTrack::id)
        s.copy(
            playlistLoading = false,
            playlists = response.playlists,
            favoritePlaylistId = response.favoriteId,
            playlistItemOrder = order,
            playlistItems = order.mapValues { it.value.toSet() },
            playlistItemIds = byPlaylist.mapValues { (_, items) -> items.associate { it.trackId to it.itemId } },
            playlistTracks = order.mapValues { (id, ids) ->
                val served = byPlaylist[id].orEmpty().mapNotNull { it.track }.associateBy(MusicTrack::id)
                ids.mapNotNull { catalog[it] ?: served[it] }
            },
        )
    }
}

/** Runs one playlist change; its message (or the error) goes to the playlist manager, and to the
 *  library's line too when the library asked. The own playlists are fetched again afterwards. */
private fun AppViewModel.playlistAction(fromLibrary: Boolean = false, block: suspend () -> String?) {
    _state.update { it.copy(playlistManagerActionLoading = true, playlistError = null, playlistManagerMessage = null) }
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { block() }
            .onSuccess { msg ->
                _state.update {
                    it.copy(
                        playlistManagerActionLoading = false, playlistManagerMessage = msg,
                        trackActionMessage = if (fromLibrary && msg != null) msg else it.trackActionMessage
                    )
                }
            }
            .onFailure { err ->
                val msg = err.playlistMessage()
                Log.i("MSO", "playlist action failed: ${err.message}")
                _state.update {
                    it.copy(playlistManagerActionLoading = false, playlistError = msg, error = if (fromLibrary) msg else it.error)
                }
            }
        runCatching { reloadPlaylists() }.onFailure { err -> _state.update { it.copy(playlistError = err.playlistMessage()) } }
    }
}

fun AppViewModel.loadPlaylists() {
    _state.update { it.copy(playlistLoading = true, playlistError = null) }
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { reloadPlaylists() }
            .onFailure { err -> _state.update { it.copy(playlistLoading = false, playlistError = err.playlistMessage()) } }
    }
}

fun AppViewModel.createPlaylist(name: String) = playlistAction {
    "Playlist creada: ${repo.createPlaylist(name).name}"
}

fun AppViewModel.renamePlaylist(playlistId: Int, name: String) = playlistAction {
    repo.renamePlaylist(playlistId, name.trim())
    "Playlist renombrada: ${name.trim()}"
}

fun AppViewModel.deletePlaylist(playlistId: Int) = playlistAction {
    repo.deletePlaylist(playlistId)
    "Playlist eliminada"
}

fun AppViewModel.addTracksToPlaylist(playlistId: Int, tracks: List<MusicTrack>) = playlistAction(fromLibrary = true) {
    val result = repo.addPlaylistItems(playlistId = playlistId, items = tracks)
    "Añadidas ${result.addedCount} de ${result.totalCount} a ${result.playlist.name}"
}

fun AppViewModel.createPlaylistWithTracks(name: String, tracks: List<MusicTrack>) = playlistAction(fromLibrary = true) {
    val result = repo.addPlaylistItems(name = name.trim(), items = tracks)
    "Playlist creada: ${result.playlist.name} (${result.addedCount} canciones)"
}

fun AppViewModel.addTracksToFavorites(tracks: List<MusicTrack>) = playlistAction(fromLibrary = true) {
    val favoriteId = _state.value.favoritePlaylistId.takeIf { it != 0 } ?: repo.fetchPlaylists().favoriteId
    val result = repo.addPlaylistItems(playlistId = favoriteId, items = tracks)
    val ids = tracks.map(MusicTrack::id).toSet()
    _state.update { s -> s.copy(tracks = s.tracks.map { if (it.id in ids) it.copy(favorite = true) else it }) }
    "Añadidas a favoritos: ${result.addedCount}"
}

/** Makes a playlist public or private; a refusal shows the server's reasons (playlistPublishErrorMessage). */
fun AppViewModel.setPlaylistPublic(playlistId: Int, public: Boolean) = playlistAction {
    val updated = repo.setPlaylistVisibility(playlistId, public)
    _state.update { s -> s.copy(playlists = s.playlists.map { if (it.id == playlistId) mergePlaylistVisibility(it, updated) else it }) }
    loadPublicPlaylists()
    if (updated.isPublic) "La playlist ahora es pública" else "La playlist ahora es privada"
}

fun AppViewModel.removePlaylistTrack(playlistId: Int, track: MusicTrack) = playlistAction {
    val itemId = _state.value.playlistItemIds[playlistId]?.get(track.id) ?: throw IllegalStateException("item_not_found")
    repo.removePlaylistItem(playlistId, itemId)
    "Retirada de la playlist: ${track.displayTitle}"
}

/** Saves the playlist in the given order; the new order shows at once. */
fun AppViewModel.reorderPlaylist(playlistId: Int, tracks: List<MusicTrack>) {
    val itemIds = _state.value.playlistItemIds[playlistId].orEmpty()
    _state.update {
        it.copy(
            playlistItemOrder = it.playlistItemOrder + (playlistId to tracks.map(MusicTrack::id)),
            playlistTracks = it.playlistTracks + (playlistId to tracks)
        )
    }
    playlistAction {
        repo.reorderPlaylist(playlistId, tracks.mapNotNull { itemIds[it.id] })
        null
    }
}

fun AppViewModel.copyPublicPlaylist(publicId: String, name: String? = null) = playlistAction {
    val result = repo.copyPublicPlaylist(publicId, name.orEmpty().trim())
    val skipped = if (result.skippedCount > 0) ", ${result.skippedCount} omitidas" else ""
    "Copiada en tus playlists: ${result.playlist.name} (${result.addedCount} canciones$skipped)"
}

fun AppViewModel.loadPublicPlaylists() {
    _state.update { it.copy(publicPlaylistsLoading = true, publicPlaylistError = null) }
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { repo.fetchPublicPlaylists(offset = 0) }
            .onSuccess { page ->
                _state.update {
                    it.copy(
                        publicPlaylistsLoading = false,
                        publicPlaylists = mergePublicPlaylistPages(it.publicPlaylists, page.playlists, append = false),
                        publicPlaylistsNextOffset = page.nextOffset
                    )
                }
            }
            .onFailure { err -> _state.update { it.copy(publicPlaylistsLoading = false, publicPlaylistError = err.playlistMessage()) } }
    }
}

fun AppViewModel.loadMorePublicPlaylists() {
    val current = _state.value
    val offset = current.publicPlaylistsNextOffset ?: return
    if (current.publicPlaylistsLoading || current.publicPlaylistsLoadingMore) return
    _state.update { it.copy(publicPlaylistsLoadingMore = true, publicPlaylistError = null) }
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { repo.fetchPublicPlaylists(offset = offset) }
            .onSuccess { page ->
                _state.update {
                    it.copy(
                        publicPlaylistsLoadingMore = false,
                        publicPlaylists = mergePublicPlaylistPages(it.publicPlaylists, page.playlists, append = true),
                        publicPlaylistsNextOffset = page.nextOffset
                    )
                }
            }
            .onFailure { err -> _state.update { it.copy(publicPlaylistsLoadingMore = false, publicPlaylistError = err.playlistMessage()) } }
    }
}
