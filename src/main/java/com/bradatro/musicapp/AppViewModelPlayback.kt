/*
 * Runs the local play queue: the manual track ids (saved per user), automatic suggestions built
 * around an anchor track, and a history kept in PlaybackMemory. updateQueueState projects these
 * onto _queueState; syncUpcoming and startPlaylist then hand current, manual and suggested tracks
 * to playerController. Player track changes come back through startPlaybackObservers to
 * onTrackChanged, which records history, drops the reached track from both queues and rebuilds
 * suggestions when the anchor changes. Kept-offline tracks are swapped for their local files
 * through playable before reaching the player.
 */
package com.bradatro.musicapp

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.buildAutoQueueTracks
import com.bradatro.musicapp.data.shouldAutoFillQueue
import com.bradatro.musicapp.data.toPlaybackUri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Playback and queue members: the player's playlist is always the current track, then the manual
// queue (saved per user), then the automatic suggestions; the history lives beside it.

private const val AUTO_QUEUE_SIZE = 20

/** What the playback members remember between calls (history, dismissed suggestions). */
internal class PlaybackMemory {
    /**
     * The last entry is what previous() goes back to; the queue screen shows the list reversed.
     */
    var historyIds: List<String> = emptyList()
    /**
     * Suggestions the user removed or cleared; nothing here takes ids out again, so they stay
     * excluded from rebuilt suggestions.
     */
    val excludedAutoIds = mutableSetOf<String>()
    /**
     * Track the suggestions were built for; null forces a rebuild on the next onTrackChanged.
     */
    var autoAnchorId: String? = null
    /**
     * Track before the change, fed to updatePlaybackHistory.
     */
    var lastTrackId: String? = null
    /**
     * Set by previous() so the next change does not push a history entry; cleared after that one
     * change.
     */
    var suppressHistory = false
}

/** Follows the player: track changes, the queue restored after a restart, catalog changes (posted, so they start after construction). */
internal fun AppViewModel.startPlaybackObservers() = viewModelScope.launch(Dispatchers.Main) {
    // Each observer is built once per call.
    val onPlayer = PlayerStateObserver(this@startPlaybackObservers)
    val onQueue = QueueStateRestorer(this@startPlaybackObservers)
    launch { playerController.uiState.collect { onPlayer(it) } }
    launch { playerController.queueState.collect { onQueue(it) } }
    // Only a changed track list triggers a queue refresh.
    launch { state.map { it.tracks }.distinctUntilChanged().collect { updateQueueState() } }
    // This last collector runs in the outer coroutine itself, so startPlaybackObservers' job stays
    // active while it collects.
    manualQueueIds.collect { updateQueueState() }
}

/** A track kept on the device plays its local file. */
internal fun AppUiState.playable(track: MusicTrack): MusicTrack {
    // Without a device copy the track is returned unchanged.
    val entry = offline[track.id] ?: return track
    // Audio and video fall back separately, e.g. an audio-only copy keeps the remote video url.
    return track.copy(
        audioUrl = entry.audioPath?.let(::toPlaybackUri) ?: track.audioUrl,
        url = entry.videoPath?.let(::toPlaybackUri) ?: track.url
    )
}

/** Saved for the logged-in user only: before login the owner's queue is not loaded yet. */
internal fun AppViewModel.setManualQueueIds(ids: List<String>) {
    manualQueueIds.value = ids
    // Logged out, the ids change only in memory.
    if (_state.value.loggedIn) prefs.saveManualQueueTrackIds(_state.value.username, ids)
}

private fun AppViewModel.trackById(id: String?): MusicTrack? =
    id?.let { wanted -> _state.value.tracks.firstOrNull { it.id == wanted } }

/** Suggestions for the current track (only kept-offline tracks while offline). */
private fun AppViewModel.autoTracksFor(current: MusicTrack?): List<MusicTrack> {
    val s = _state.value
    val ps = playerState.value
    // No current track, or shouldAutoFillQueue says no for the shuffle and repeat settings (repeat
    // counts as on when non-zero): no suggestions.
    if (current == null || !shouldAutoFillQueue(ps.shuffleEnabled, ps.repeatMode != 0)) return emptyList()
    // Offline, suggestions come only from tracks kept on the device.
    val pool = if (s.offlineMode) s.tracks.filter { it.id in s.offline.keys } else s.tracks
    // Ids in the manual queue, the history and the dismissed set are passed in for exclusion; at
    // most AUTO_QUEUE_SIZE are kept.
    return buildAutoQueueTracks(
        current, pool, manualQueueIds.value.toSet(), playbackMemory.historyIds.toSet(), playbackMemory.excludedAutoIds
    ).take(AUTO_QUEUE_SIZE)
}

internal fun AppViewModel.updateQueueState() {
    val s = _state.value
    val byId = s.tracks.associateBy(MusicTrack::id)
    val manualIds = manualQueueIds.value
    // Manual tracks are found by id in the catalogue; suggestions that are now in the manual queue
    // are dropped and history is shown newest first.
    _queueState.update { q ->
        q.copy(
            currentId = playerState.value.mediaId,
            manual = manualIds.mapNotNull(byId::get),
            manualItemIds = manualIds,
            auto = q.auto.filterNot { it.id in manualIds },
            history = playbackMemory.historyIds.asReversed().mapNotNull(byId::get),
            libraryQueuedIds = manualIds.toSet()
        )
    }
}

/** Gives the player current + manual + suggestions without interrupting the current track. */
private fun AppViewModel.syncUpcoming() {
    // Refreshed first so the snapshot uses the current lists.
    updateQueueState()
    val s = _state.value
    val q = _queueState.value
    // With no current track nothing is pushed to the player.
    val current = q.currentId ?: return
    val tracks = buildQueuePlaylistSnapshot(current, s.tracks, q.manual, q.auto).map(s::playable)
    playerController.updateUpcomingPlaylistWithoutRestart(tracks, s.videoMode)
}

private fun AppViewModel.startPlaylist(track: MusicTrack) {
    // Anchored here so the onTrackChanged for this same track does not rebuild the suggestions.
    playbackMemory.autoAnchorId = track.id
    _queueState.update { it.copy(auto = autoTracksFor(track)) }
    updateQueueState()
    val s = _state.value
    val q = _queueState.value
    // The track is appended to the catalogue passed in, so the snapshot has it even when the
    // catalogue does not.
    val tracks = buildQueuePlaylistSnapshot(track.id, s.tracks + track, q.manual, q.auto).map(s::playable)
    Log.i("MSO", "play id=${track.id} queue=${tracks.size}")
    // Playback starts at index 0 from position 0.
    playerController.setPlaylist(tracks, 0, 0L, preferVideo = s.videoMode, playWhenReady = true)
}

fun AppViewModel.playTrack(track: MusicTrack) {
    // The track leaves the manual queue so it does not play twice.
    setManualQueueIds(ManualQueueTrackRemover(track)(manualQueueIds.value))
    startPlaylist(track)
}

/** Plays the first track; the others become the manual queue. */
fun AppViewModel.playTracks(tracks: List<MusicTrack>) {
    val first = tracks.firstOrNull() ?: return
    // E.g. [A, B, A, C] plays A and queues [B, C].
    setManualQueueIds(tracks.drop(1).map(MusicTrack::id).filterNot { it == first.id }.distinct())
    startPlaylist(first)
}

fun AppViewModel.onTrackChanged(mediaId: String) {
    val mem = playbackMemory
    mem.historyIds = updatePlaybackHistory(mem.historyIds, mem.lastTrackId, mediaId, mem.suppressHistory)
    mem.suppressHistory = false
    mem.lastTrackId = mediaId
    setManualQueueIds(ManualQueueIdRemover(mediaId)(manualQueueIds.value))
    _state.update { it.copy(lastPlayedTrackId = mediaId) }
    // Suggestions are rebuilt whenever the player reaches a track other than the anchor, which is
    // every change except the one startPlaylist began.
    if (mem.autoAnchorId != mediaId) {
        mem.autoAnchorId = mediaId
        _queueState.update { it.copy(auto = autoTracksFor(trackById(mediaId))) }
    }
    _queueState.update { it.copy(auto = it.auto.filterNot { t -> t.id == mediaId }) }
    syncUpcoming()
}

fun AppViewModel.togglePlay() {
    // With nothing loaded, the next queued track starts.
    if (playerState.value.mediaId != null) playerController.toggle()
    else nextTrackForQueue(_queueState.value)?.let { playTrack(it) }
}

fun AppViewModel.next() {
    // When the player has nothing after the current track, the queue state chooses the next one.
    if (playerState.value.hasNext) playerController.next()
    else nextTrackForQueue(_queueState.value)?.let { playTrack(it) }
}

/** Restarts the track after 3 s; before that goes back in the history, the current track first in the queue. */
fun AppViewModel.previous() {
    val s = _state.value
    val ps = playerState.value
    val prev = trackById(playbackMemory.historyIds.lastOrNull())
    // Without history the player's own previous handles it.
    if (prev == null) return playerController.previous()
    // After 3 s into a track it restarts instead.
    if (ps.positionMs > 3_000L) return playerController.seekTo(0L)
    // canCommitPreviousHistoryNavigation may refuse, e.g. judged by whether the track is kept
    // offline while offline; then nothing happens.
    if (!canCommitPreviousHistoryNavigation(s.offlineMode, prev.id in s.offline.keys)) return
    playbackMemory.historyIds = playbackMemory.historyIds.dropLast(1)
    playbackMemory.suppressHistory = true
    val current = ps.mediaId
    // E.g. history ending in P, current C, manual [X, P]: manual becomes [C, X] and P plays.
    setManualQueueIds(listOfNotNull(current) + manualQueueIds.value.filterNot { it == current || it == prev.id })
    startPlaylist(prev)
}

fun AppViewModel.seekTo(positionMs: Long) = playerController.seekTo(positionMs)

fun AppViewModel.toggleShuffle() {
    val ps = playerState.value
    val modes = modesAfterShuffleToggle(ps.shuffleEnabled, ps.repeatMode)
    playerController.setRepeatMode(modes.repeatMode)
    playerController.setShuffle(modes.shuffleEnabled)
    // The anchor is reset so onTrackChanged rebuilds suggestions for the new modes.
    playbackMemory.autoAnchorId = null
    ps.mediaId?.let(::onTrackChanged)
}

fun AppViewModel.toggleRepeat() {
    val ps = playerState.value
    val modes = modesAfterRepeatToggle(ps.shuffleEnabled, ps.repeatMode)
    playerController.setShuffle(modes.shuffleEnabled)
    playerController.setRepeatMode(modes.repeatMode)
    playbackMemory.autoAnchorId = null
    ps.mediaId?.let(::onTrackChanged)
}

/** Jumps to a track of the manual queue (index in the manual list). */
fun AppViewModel.playQueueIndex(index: Int) {
    val track = _queueState.value.manual.getOrNull(index) ?: return
    val q = playerController.queueState.value
    // Looks for the track after the current index in the player's list; if found the player jumps
    // there, otherwise the track starts a new playlist.
    val at = q.mediaIds.withIndex().firstOrNull { it.index > q.currentIndex && it.value == track.id }?.index
    if (at != null) playerController.playQueueIndex(at) else playTrack(track)
}

fun AppViewModel.moveQueueItem(from: Int, to: Int) {
    val ids = manualQueueIds.value.toMutableList()
    if (from !in ids.indices || to !in ids.indices || from == to) return
    // E.g. [A, B, C] from 0 to 2 gives [B, C, A].
    ids.add(to, ids.removeAt(from))
    setManualQueueIds(ids)
    syncUpcoming()
}

fun AppViewModel.removeQueueItem(index: Int) {
    val ids = manualQueueIds.value
    if (index !in ids.indices) return
    setManualQueueIds(ids.filterIndexed { i, _ -> i != index })
    syncUpcoming()
}

fun AppViewModel.removeAutoQueueItem(track: MusicTrack) {
    // Remembered so rebuilt suggestions do not bring it back.
    playbackMemory.excludedAutoIds += track.id
    _queueState.update { it.copy(auto = it.auto.filterNot { t -> t.id == track.id }) }
    syncUpcoming()
}

fun AppViewModel.clearQueue() {
    setManualQueueIds(emptyList())
    // Cleared suggestions are also excluded from later rebuilds.
    _queueState.update { q -> playbackMemory.excludedAutoIds += q.auto.map(MusicTrack::id); q.copy(auto = emptyList()) }
    syncUpcoming()
}

/** Queues a track, promotes a suggestion to the manual queue, or takes a queued track out. */
fun AppViewModel.toggleQueueTrack(track: MusicTrack) {
    // In a jam, the track goes to the jam's queue instead.
    if (_state.value.jam.session != null) return queueJamTrack(track)
    val q = _queueState.value
    // queueTrackAddMode decides from the manual and suggested ids: a manual track is removed, a
    // suggestion is moved to the manual queue, anything else is appended.
    when (queueTrackAddMode(track.id, manualQueueIds.value, q.auto.map(MusicTrack::id))) {
        QueueTrackAddMode.AlreadyManual -> setManualQueueIds(manualQueueIds.value.filterNot { it == track.id })
        QueueTrackAddMode.PromoteAutomatic -> {
            _queueState.update { it.copy(auto = it.auto.filterNot { t -> t.id == track.id }) }
            setManualQueueIds(ManualQueueTrackAppender(track)(manualQueueIds.value))
        }
        QueueTrackAddMode.InsertManual -> setManualQueueIds(ManualQueueTrackAppender(track)(manualQueueIds.value))
    }
    syncUpcoming()
}

fun AppViewModel.playHistoryTrack(track: MusicTrack) {
    // Removed from history first so the replayed track is not left behind as a past entry.
    playbackMemory.historyIds = playbackMemory.historyIds.filterNot { it == track.id }
    playTrack(track)
}

fun AppViewModel.removeQueueHistoryTrack(track: MusicTrack) {
    playbackMemory.historyIds = playbackMemory.historyIds.filterNot { it == track.id }
    updateQueueState()
}

fun AppViewModel.clearQueueHistory() {
    playbackMemory.historyIds = emptyList()
    updateQueueState()
}

private fun AppViewModel.queueSnapshot(): List<MusicTrack> {
    val q = _queueState.value
    return buildQueuePlaylistSnapshot(q.currentId, _state.value.tracks, q.manual, q.auto)
}

private fun AppViewModel.saveQueue(playlistId: Int?, name: String) {
    val tracks = queueSnapshot()
    // An empty queue or a save already running does nothing.
    if (tracks.isEmpty() || _queueState.value.saving) return
    _queueState.update { it.copy(saving = true, feedback = null) }
    viewModelScope.launch(Dispatchers.IO) {
        runCatching { repo.addPlaylistItems(playlistId, name, tracks) }
            .onSuccess { r ->
                _queueState.update { it.copy(saving = false, feedback = "Cola guardada en «${r.playlist.name}»: ${r.addedCount} canciones") }
            }
            .onFailure { e -> _queueState.update { it.copy(saving = false, feedback = friendlyMusicError(e.message.orEmpty())) } }
    }
}

/**
 * An existing playlist is addressed by id, with an empty name.
 */
fun AppViewModel.saveQueueToPlaylist(playlistId: Int) = saveQueue(playlistId, "")

fun AppViewModel.createPlaylistFromQueue(name: String) {
    // Blank names are ignored; a null id asks for a new playlist.
    if (name.isNotBlank()) saveQueue(null, name.trim())
}

/** Video mode: the current track goes on with its video (or its audio) from the same position. */
fun AppViewModel.toggleVideoMode(enabled: Boolean) {
    _state.update { it.copy(videoMode = enabled) }
    val track = trackById(playerState.value.mediaId) ?: return
    // The replacement goes through playable, so a kept-offline copy is used.
    playerController.replaceCurrentTrack(_state.value.playable(track), preferVideo = enabled)
}
