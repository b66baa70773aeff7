/*
 * Runs the DJ AI tab's actions against the shared view-model state. Each server action checks a
 * busy flag in _state, sets it, and calls the repository on the IO dispatcher. It then clears the
 * flag and stores either the result or a message from djMessage. The home call keeps only track
 * ids for top, recent and radio tracks, which generateMusicAiPlaylist later passes as seeds to the
 * library fallback. A mix holds scope/path references, and generatedMixTracks maps them onto
 * library tracks, so playing, queueing and saving act only on tracks the library holds.
 */
package com.bradatro.musicapp

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.bradatro.musicapp.data.MusicAiChatMessage
import com.bradatro.musicapp.data.MusicAiGeneratedPlaylist
import com.bradatro.musicapp.data.MusicAiTrackRef
import com.bradatro.musicapp.data.MusicTrack
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// DJ AI tab: the AI home (top, recent and radio tracks, discovery), generated mixes with the
// library fallback, playing / queueing / saving a mix, feedback and auto-download.

/** The generated mix's tracks the library holds, in the mix's order (the rule MusicHomeScreen shows). */
private fun AppViewModel.generatedMixTracks(): List<MusicTrack> {
    val s = _state.value
    // References that match no library track are dropped. Scope is compared ignoring case and path
    // with leading and trailing slashes removed, so ref path "/a/b.mp3" matches track path
    // "a/b.mp3".
    return s.djGeneratedPlaylist?.tracks.orEmpty().mapNotNull { ref ->
        s.tracks.firstOrNull { it.scope.equals(ref.scope, ignoreCase = true) && it.path.trim('/') == ref.path.trim('/') }
    }
}

private fun Throwable.djMessage(): String {
    // Cancellation is rethrown so a cancelled coroutine does not become an error message in state;
    // any other failure is logged and mapped through friendlyMusicError.
    if (this is CancellationException) throw this
    Log.i("MSO", "dj ai failed: $message")
    return friendlyMusicError(message)
}

fun AppViewModel.refreshMusicAiHome() {
    val current = _state.value
    // Offline mode or a load in flight makes this a no-op; autoDownloadForYou uses the same
    // djLoading flag, so neither starts while the other's flag is set.
    if (current.offlineMode || current.djLoading) return
    _state.update { it.copy(djLoading = true) }
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { repo.fetchMusicAiHome() }
            .onSuccess { home ->
                _state.update {
                    it.copy(
                        djLoading = false, djDiscovery = home.discovery,
                        djTopTrackIds = home.topTracks.map(MusicAiTrackRef::trackId),
                        djRecentTrackIds = home.recentTracks.map(MusicAiTrackRef::trackId),
                        djSuggestedTrackIds = home.radioTracks.map(MusicAiTrackRef::trackId)
                    )
                }
            }
            .onFailure { err -> _state.update { it.copy(djLoading = false, djMessage = err.djMessage()) } }
    }
}

/** Asks the server for a mix; when it gives too little (or can't be reached) the library tops it up. */
fun AppViewModel.generateMusicAiPlaylist(prompt: String) {
    val current = _state.value
    if (current.djGenerating) return
    // The prompt joins the conversation here, but the request sends current.djConversation, the
    // history read before this line, so the new prompt goes only as the prompt argument.
    _state.update { it.copy(djGenerating = true, djConversation = it.djConversation + MusicAiChatMessage("user", prompt)) }
    viewModelScope.launch(Dispatchers.IO) {
        // Offline mode skips the server, and a server failure is logged and yields null, so both
        // cases reach the library fallback with an empty mix.
        val served = if (current.offlineMode) null
        else runCatching { repo.generateMusicAiPlaylist(prompt, current.djConversation) }.onFailure { it.djMessage() }.getOrNull()
        // State is read again after the network call, so the fallback sees the current library and
        // home id lists; the three id lists are concatenated as seeds.
        val s = _state.value
        val mix = (served ?: MusicAiGeneratedPlaylist())
            .withLibraryFallback(s.tracks, s.djTopTrackIds + s.djRecentTrackIds + s.djSuggestedTrackIds, prompt)
        val count = mix.tracks.size
        // With zero tracks the server's reply is used if not blank, else a not-found text;
        // otherwise the status picks the text, e.g. 12 tracks with "library_fallback" gives
        // "Preparé 12 canciones de tu biblioteca…".
        val reply = when {
            count == 0 -> served?.assistantReply.orEmpty().ifBlank { "No encontré canciones para \"$prompt\"." }
            mix.status == "library_fallback" -> "Preparé $count canciones de tu biblioteca para \"$prompt\"."
            mix.status == "server_plus_library_fallback" -> "Preparé $count canciones para \"$prompt\", completadas con tu biblioteca."
            else -> mix.assistantReply.ifBlank { "Preparé $count canciones para \"$prompt\"." }
        }
        // An empty result keeps the previous mix on screen and only adds the reply to the
        // conversation.
        _state.update {
            it.copy(
                djGenerating = false, djGeneratedPlaylist = if (count > 0) mix else it.djGeneratedPlaylist,
                djConversation = it.djConversation + MusicAiChatMessage("assistant", reply)
            )
        }
    }
}

fun AppViewModel.playMusicAiMix() {
    val tracks = generatedMixTracks()
    // Nothing plays when no mix track is in the library; feedback is sent for the first track
    // only.
    if (tracks.isEmpty()) return
    playTracks(tracks)
    sendMusicAiFeedback(tracks.first(), "play")
}

/** Adds the mix's tracks that are not queued yet to the end of the manual queue. */
fun AppViewModel.appendGeneratedMixToQueue() {
    val queued = manualQueueIds.value.toSet()
    // Tracks already in manualQueueIds are filtered out before toggleQueueTrack is called, and the
    // message counts only the rest, e.g. a 10-track mix with 3 queued reports 7.
    val tracks = generatedMixTracks().filterNot { it.id in queued }
    tracks.forEach { toggleQueueTrack(it) }
    _state.update { it.copy(djMessage = "Añadidas ${tracks.size} canciones a la cola") }
}

fun AppViewModel.saveGeneratedMix(name: String) {
    val tracks = generatedMixTracks()
    // djSavingMix is the busy flag; a mix with no library tracks saves nothing.
    if (tracks.isEmpty() || _state.value.djSavingMix) return
    _state.update { it.copy(djSavingMix = true) }
    viewModelScope.launch(Dispatchers.IO) {
        // On success the saved playlist replaces any entry with the same id, then the list is
        // re-sorted with SaveMixNameOrder wrapping SaveMixFavoriteFirst.
        runCatching { repo.addPlaylistItems(name = name, items = tracks) }
            .onSuccess { result ->
                _state.update { s ->
                    s.copy(
                        djSavingMix = false, djMessage = "Lista guardada: ${result.playlist.name} (${result.addedCount} canciones)",
                        playlists = (s.playlists.filterNot { it.id == result.playlistId } + result.playlist)
                            .sortedWith(SaveMixNameOrder(SaveMixFavoriteFirst()))
                    )
                }
            }
            .onFailure { err -> _state.update { it.copy(djSavingMix = false, djMessage = err.djMessage()) } }
    }
}

/** Starts the server's downloads picked for this user and says how many. */
fun AppViewModel.autoDownloadForYou() {
    val current = _state.value
    if (current.offlineMode || current.djLoading) return
    _state.update { it.copy(djLoading = true) }
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { repo.autoDownloadForYou() }
            .onSuccess { count ->
                val text = if (count > 0) "Descargando $count canciones para ti" else "No hay canciones nuevas para descargar"
                _state.update { it.copy(djLoading = false, djMessage = text) }
            }
            .onFailure { err -> _state.update { it.copy(djLoading = false, djMessage = err.djMessage()) } }
    }
}

/** Tells the DJ what was played or skipped ("play", "skip"); failures are only logged. */
internal fun AppViewModel.sendMusicAiFeedback(track: MusicTrack, eventType: String, eventValue: Double = 1.0) {
    if (_state.value.offlineMode) return
    // The launched job is neither returned nor tracked, and offline mode sends nothing; the server
    // gets the track as scope and path.
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { repo.sendMusicAiFeedback(track.scope, track.path, eventType, eventValue) }
            .onFailure { Log.i("MSO", "music ai feedback failed: ${it.message}") }
    }
}
