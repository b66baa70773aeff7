/*
 * Keeps the app in step with a shared jam and with the server's list of who is online. One loop
 * started by startCollaborationSync refreshes presence and polls the jam as
 * collaborationSyncPolicy allows. A poll, a jam action or a playback command stores the new
 * session in _state and then hands old and new session to followJamSession, which rewrites
 * _queueState and drives playerController. jamStateEpoch is shared state: actions and sent
 * commands bump it, and a poll compares it before and after its fetch so an answer older than an
 * action does not overwrite that action's result.
 */
package com.bradatro.musicapp

import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.bradatro.musicapp.data.MusicJamPlaybackCommand
import com.bradatro.musicapp.data.MusicJamSession
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.effectiveJamPositionMs
import com.bradatro.musicapp.data.resolveJamMemberOnline
import com.bradatro.musicapp.data.shouldCorrectJamPosition
import com.bradatro.musicapp.player.JamPlaybackCommandBridge
import com.bradatro.musicapp.player.JamTransportAction
import com.bradatro.musicapp.player.JamTransportHandler
import com.bradatro.musicapp.player.PlayerUiState
import com.bradatro.musicapp.player.jamTransportPositionMs
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Jam sessions and presence: the heartbeat, the jam poll, the jam actions and the player following the jam.

/** The foreground side of JamPlaybackCommandBridge: transport commands go to the server as the jam's playback commands. */
internal class AppViewModelJamTransport(private val vm: AppViewModel) : JamTransportHandler {
    /**
     * A jam counts as active exactly when the UI state holds a session.
     */
    override fun isJamActive(): Boolean = vm.state.value.jam.session != null
    override fun handleJamTransport(action: JamTransportAction, positionMs: Long) {
        val session = vm.state.value.jam.session ?: return
        // jamTransportPositionMs picks the position to send from the player's position, the jam's
        // extrapolated server position, the action and whether this user is the jam's master.
        val position = jamTransportPositionMs(positionMs, effectiveJamPositionMs(session.playback, session.serverTimeMs), action,
            isJamPlaybackMaster(session, vm.state.value.username))
        // Locale.ROOT keeps the action string the same on every device language. The send runs in
        // its own coroutine, so this returns before the server answers.
        vm.viewModelScope.launch { vm.sendJamPlaybackCommand(MusicJamPlaybackCommand(action.name.lowercase(Locale.ROOT), positionMs = position)) }
    }
}

fun AppViewModel.refreshPresence() {
    viewModelScope.launch {
        // Loading is set and the old error cleared before the network call; users shown so far
        // stay visible meanwhile.
        _state.update { it.copy(presence = it.presence.copy(loading = true, error = null)) }
        runCatching { repo.updateMusicPresence(true) }.onSuccess { snapshot ->
            val windowMs = snapshot.onlineWindowSeconds.takeIf { it > 0 }?.let { it * 1000L } ?: 45_000L
            // The current user is always listed; others only when resolveJamMemberOnline judges
            // their last-seen time against the server clock and window.
            val online = snapshot.users.filter { it.isCurrentUser || resolveJamMemberOnline(null, it.lastSeenAtMs, snapshot.serverTimeMs, windowMs) }
            // Success replaces the presence state with a new one, so loading and error take that
            // type's defaults.
            _state.update { it.copy(presence = MusicPresenceUiState(users = online)) }
        }.onFailure { err ->
            Log.w("MSO", "presence failed msg=${err.message}")
            // On failure the previous user list stays; only loading and error change.
            _state.update { it.copy(presence = it.presence.copy(loading = false, error = err.message ?: "No se pudo cargar quién está conectado")) }
        }
    }
}

/** Presence every 20 s while in front; the jam every 2, 6 or 12 s as collaborationSyncPolicy says. */
fun AppViewModel.startCollaborationSync() {
    // While the loop runs, a second call does nothing, so the transport is not attached twice.
    if (collaborationSyncJob?.isActive == true) return
    val transport = AppViewModelJamTransport(this)
    JamPlaybackCommandBridge.attach(transport)
    // The transport is detached when the ViewModel is cleared.
    addCloseable { JamPlaybackCommandBridge.detach(transport) }
    collaborationSyncJob = viewModelScope.launch {
        // Zero means presence has never been refreshed, so the first allowed pass refreshes it at
        // once.
        var lastPresenceAt = 0L
        while (isActive) {
            val s = _state.value
            // The shell keeps autoRefreshJob only while the app is in the foreground.
            val policy = collaborationSyncPolicy(s.loggedIn, s.offlineMode, autoRefreshJob != null, s.jam.session != null)
            // elapsedRealtime is monotonic, so changing the wall clock does not skip or repeat
            // heartbeats.
            val now = SystemClock.elapsedRealtime()
            if (policy.refreshPresence && (lastPresenceAt == 0L || now - lastPresenceAt >= MUSIC_PRESENCE_HEARTBEAT_MS)) {
                lastPresenceAt = now
                // refreshPresence launches its own coroutine; the loop does not wait for it.
                refreshPresence()
            }
            // The jam poll is awaited without a loading indicator, so a slow fetch lengthens the
            // interval.
            if (policy.refreshJam) refreshJamInternal(false)
            // A non-positive delay falls back to MUSIC_JAM_IDLE_POLL_MS so the loop never spins.
            delay(policy.delayMs.takeIf { it > 0L } ?: MUSIC_JAM_IDLE_POLL_MS)
        }
    }
}

fun AppViewModel.refreshJam() {
    viewModelScope.launch { refreshJamInternal(true) }
}

internal suspend fun AppViewModel.refreshJamInternal(showLoading: Boolean) {
    // The epoch is read before the fetch and compared afterwards.
    val epoch = jamStateEpoch.get()
    if (showLoading) _state.update { it.copy(jam = it.jam.copy(loading = true, error = null)) }
    runCatching { repo.fetchJamSession() }.onSuccess { session ->
        val s = _state.value
        // shouldApplyJamRefresh weighs the start and current epochs, a running action and the old
        // and new sessions; a rejected answer is dropped and only the loading flag it set is
        // cleared.
        if (!shouldApplyJamRefresh(epoch, jamStateEpoch.get(), s.jam.actionInFlight, s.jam.session, session)) {
            if (showLoading) _state.update { it.copy(jam = it.jam.copy(loading = false)) }
            return
        }
        _state.update { it.copy(jam = it.jam.copy(session = session, loading = false, error = null)) }
        // s was read before the update, so s.jam.session is the previous session.
        followJamSession(s.jam.session, session)
    }.onFailure { err ->
        Log.w("MSO", "jam refresh failed msg=${err.message}")
        // Failure keeps the current session; the error is shown even for background polls.
        _state.update { it.copy(jam = it.jam.copy(loading = false, error = err.message ?: "No se pudo actualizar la Jam")) }
    }
}

/**
 * A null name is sent as an empty string.
 */
fun AppViewModel.createJam(name: String?) = runJamAction("create", "Jam creada") { repo.createJamSession(name.orEmpty()) }

fun AppViewModel.joinJam(code: String) = runJamAction("join", "Te uniste a la Jam") { repo.joinJamSession(code) }

/**
 * Leaving yields a null session, which followJamSession treats as being out of the jam.
 */
fun AppViewModel.leaveJam() = runJamAction("leave", "Saliste de la Jam") { repo.leaveJamSession(); null }

/** In a jam the queue is the jam's: a queued track is submitted to it (a private one as its community copy). */
internal fun AppViewModel.queueJamTrack(track: MusicTrack) {
    val session = _state.value.jam.session ?: return
    // The track is converted for submission using the current user's id in this session.
    val submitted = jamTrackForSubmission(track, jamCurrentUserId(session, _state.value.username))
    runJamAction("queue", "Añadida a la Jam") { repo.updateJamQueue("add", listOf(submitted)) }
}

/** One jam action at a time: a newer epoch makes polls started before it stale; a delayed refresh follows. */
private fun AppViewModel.runJamAction(action: String, done: String, call: suspend () -> MusicJamSession?) {
    // A second action while one runs is ignored, not queued.
    if (_state.value.jam.actionInFlight) return
    // The epoch is bumped before the call, so any poll already in flight sees a changed epoch when
    // it returns.
    jamStateEpoch.incrementAndGet()
    _state.update { it.copy(jam = it.jam.copy(loading = true, actionInFlight = true, pendingAction = action, actionFailure = null, error = null, message = null)) }
    viewModelScope.launch {
        val previous = _state.value.jam.session
        runCatching { call() }.onSuccess { session ->
            _state.update { it.copy(jam = JamUiState(session = session, message = done)) }
            followJamSession(previous, session)
            // Runs JamActionRefresher with the epoch as it stands after this action.
            JamActionRefresher(this@runJamAction, jamStateEpoch.get())()
        }.onFailure { err ->
            Log.w("MSO", "jam $action failed msg=${err.message}")
            _state.update { it.withJamActionFailure(err.message ?: "No se pudo completar la acción de la Jam") }
        }
    }
}

/** Sends a playback command with the session's revision; a stale revision is retried once. */
internal suspend fun AppViewModel.sendJamPlaybackCommand(command: MusicJamPlaybackCommand) {
    // Outside a jam nothing is sent.
    val previous = _state.value.jam.session ?: return
    runCatching {
        // The command carries the revision of the session held before the send.
        val cmd = command.copy(baseRevision = previous.playback.revision)
        val first = repo.updateJamPlayback(cmd)
        // nextJamPlaybackRetryCommand gets attempt 0; if it returns a command that one is sent,
        // otherwise the first answer is used.
        val response = nextJamPlaybackRetryCommand(cmd, first, 0)?.let { repo.updateJamPlayback(it) } ?: first
        // Bumped after the answer so a poll started before it cannot restore older playback.
        jamStateEpoch.incrementAndGet()
        _state.update { it.copy(jam = it.jam.copy(session = response.copy(staleRevision = false), error = null)) }
        followJamSession(previous, response)
    }.onFailure { err ->
        Log.w("MSO", "jam playback ${command.action} failed msg=${err.message}")
        _state.update { it.withJamActionFailure(err.message ?: "No se pudo enviar la orden a la Jam") }
    }
}

/** At the end of a track the jam's master moves the jam to its next queued item. */
fun AppViewModel.onJamPlaybackEnded(state: PlayerUiState) {
    val s = _state.value
    val session = s.jam.session ?: return
    // Only the master advances the jam, and only when something is queued; other members wait for
    // the next poll.
    if (!isJamPlaybackMaster(session, s.username) || projectJamQueue(session, s.tracks).upcoming.isEmpty()) return
    Log.i("MSO", "jam track ended id=${state.mediaId}")
    viewModelScope.launch { sendJamPlaybackCommand(MusicJamPlaybackCommand("next")) }
}

fun AppViewModel.setPlaybackMuted(muted: Boolean) {
    playerController.setMuted(muted)
    _state.update { it.copy(playbackMuted = muted) }
}

/** Projects the jam onto the local queue and makes the player follow its track, position and play state. */
internal fun AppViewModel.followJamSession(previous: MusicJamSession?, session: MusicJamSession?) {
    // The bridge learns first, also when leaving.
    JamPlaybackCommandBridge.setJamActive(session != null)
    if (session == null) {
        // Leaving clears only the jam marking; the queue lists are left as they are.
        _queueState.update { it.copy(sharedByJam = false, jamMasterUsername = "", isJamMaster = false) }
        return
    }
    val s = _state.value
    val projection = projectJamQueue(session, s.tracks)
    val current = projection.current
    _queueState.update {
        it.copy(
            currentId = current?.track?.id ?: it.currentId, manual = projection.upcoming.map { t -> t.track },
            manualItemIds = projection.upcoming.map { t -> t.itemId }, auto = emptyList(), history = projection.history,
            sharedByJam = true, jamMasterUsername = session.ownerUsername, isJamMaster = isJamPlaybackMaster(session, s.username),
            libraryQueuedIds = jamLibraryQueuedTrackIds(session, s.username)
        )
    }
    // The bridge receives revision, current track id (empty when none) and play state.
    JamPlaybackCommandBridge.setAuthoritativePlayback(session.playback.revision, current?.track?.id.orEmpty(), session.playback.isPlaying)
    // The player holds only the jam's current track, so its end reaches onJamPlaybackEnded and the
    // jam (not the local player) picks what comes next.
    val track = current?.track ?: return
    val target = effectiveJamPositionMs(session.playback, session.serverTimeMs)
    val player = playerState.value
    // A different track is loaded alone at the jam's position and play state; the seek and play
    // checks below are skipped since setPlaylist already set both.
    if (player.mediaId != track.id) {
        playerController.setPlaylist(listOf(track), 0, target, s.videoMode, session.playback.isPlaying)
        return
    }
    // A missing previous session counts as a changed revision.
    val revisionChanged = previous?.playback?.revision != session.playback.revision
    // shouldCorrectJamPosition decides whether the drift from the jam's position is worth a seek.
    if (shouldCorrectJamPosition(player.positionMs, target, session.playback.isPlaying, revisionChanged)) playerController.seekTo(target)
    if (player.isPlaying != session.playback.isPlaying) if (session.playback.isPlaying) playerController.play() else playerController.pause()
}
