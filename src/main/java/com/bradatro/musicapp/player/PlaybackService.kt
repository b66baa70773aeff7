/*
 * Runs a media3 session service that owns a single ExoPlayer, reading through a disk cache backed
 * by OkHttp, and keeps that player in step with a shared Jam session held on the server. While a
 * Jam is active, the session callback and media buttons hand transport commands to
 * JamPlaybackCommandBridge. The player listener publishes local track changes, end of playback and
 * external seeks back to the server. A polling loop started in onCreate refreshes the session
 * every six seconds. Every server read or write runs under backgroundJamMutex and ends in
 * synchronizeBackgroundJamSession, which updates the bridge, resolves the queue against a cached
 * catalog, and then reshapes the player on the main thread.
 */
package com.bradatro.musicapp.player

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.core.app.TaskStackBuilder
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionResult
import com.bradatro.musicapp.MainActivity
import com.bradatro.musicapp.applyMusicTrackChanges
import com.bradatro.musicapp.data.ApiException
import com.bradatro.musicapp.data.MusicJamPlaybackCommand
import com.bradatro.musicapp.data.MusicRepository
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.effectiveJamPositionMs
import com.bradatro.musicapp.data.shouldCorrectJamPosition
import com.bradatro.musicapp.isJamPlaybackMaster
import com.bradatro.musicapp.resolvedJamQueueTracks
import com.bradatro.musicapp.data.SessionStore
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class PlaybackService : MediaSessionService() {
    /**
     * Null before onCreate and after onDestroy, so every use goes through a safe call or an early
     * return.
     */
    private var player: ExoPlayer? = null
    private var mediaSession: MediaSession? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the polling loop or other jobs. Work
     * runs on IO because repository calls go to the network; player access switches to Main in
     * synchronizeBackgroundJamSession.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serializes every fetch, update and synchronize sequence, so two publishes cannot both build
     * commands from the same base revision at once.
     */
    private val backgroundJamMutex = Mutex()
    private var audioPrefetchJob: Job? = null
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var cacheDataSourceFactory: CacheDataSource.Factory
    private lateinit var jamRepository: MusicRepository
    /**
     * Catalog used to resolve Jam queue entries to playable tracks. A revision of -1 means none is
     * known, so hydration skips the delta fetch and goes straight to a full fetch.
     */
    private var backgroundCatalog: List<MusicTrack> = emptyList()
    private var backgroundCatalogRevision = -1L
    /**
     * Last server snapshot applied. The listener and prefetch logic read it to decide whether this
     * device is master.
     */
    private var lastBackgroundJamSession: com.bradatro.musicapp.data.MusicJamSession? = null
    /**
     * Queue signature, revision and resolved track last applied to the player;
     * synchronizePlayerToJam compares against them to detect changes.
     */
    private var lastBackgroundJamQueueSignature: String? = null
    private var lastBackgroundPlaybackRevision = -1L
    private var lastBackgroundPlaybackMediaId = ""
    /**
     * Signature and time of the last queue that could not be resolved, used to throttle retries to
     * one per minute.
     */
    private var lastFailedHydrationSignature: String? = null
    private var lastFailedHydrationAtMs: Long = 0L
    private var audioPrefetchSignature: String? = null
    /**
     * Volatile because these fields are written in player or session callbacks and read in IO
     * coroutines, or the other way round.
     */
    @Volatile private var publishNextExternalSeek = false
    /**
     * A track the player moved to locally that the server has not yet confirmed. Its base revision
     * is the newest revision known when the transition happened, and its position is the player
     * position at that moment.
     */
    @Volatile private var pendingMasterTransitionMediaId: String? = null
    @Volatile private var pendingMasterTransitionBaseRevision = -1L
    @Volatile private var pendingMasterTransitionPositionMs = 0L

    /**
     * Attached to the bridge in onCreate. Transport requests return at once and are published from
     * serviceScope.
     */
    private val backgroundJamHandler = object : JamTransportHandler {
        override fun isJamActive(): Boolean = JamPlaybackCommandBridge.hasActiveJamHint()

        override fun handleJamTransport(action: JamTransportAction, positionMs: Long) {
            serviceScope.launch {
                publishBackgroundJamTransport(action, positionMs)
            }
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            val mediaId = mediaItem?.mediaId.orEmpty()
            val session = lastBackgroundJamSession
            val authoritativeRevision = JamPlaybackCommandBridge.authoritativePlaybackRevision()
            // Picks the track the server is expected to be on. The bridge value is used when its
            // revision is at least as new as the snapshot's, otherwise the snapshot's. For
            // example, bridge revision 12 against snapshot revision 10 gives the bridge's media
            // id; bridge revision -1 against snapshot revision 10 gives the snapshot's track.
            val expectedMediaId = if (authoritativeRevision >= (session?.playback?.revision ?: -1L)) {
                JamPlaybackCommandBridge.authoritativeMediaId()
            } else {
                session?.playback?.resolvedTrackId.orEmpty()
            }
            // Only a device the bridge marks as audio renderer, or the master of the last
            // snapshot, republishes transitions. Other devices follow the server.
            val shouldPublish = JamPlaybackCommandBridge.isAudioRenderer() || (session?.let {
                isJamPlaybackMaster(it, jamRepository.prefs.username)
            } ?: false)
            // A transition onto the expected track comes from applying server state and is not
            // echoed back. A blank id, as when the queue is cleared, is also ignored.
            if (mediaId.isNotBlank() && shouldPublish && mediaId != expectedMediaId) {
                pendingMasterTransitionMediaId = mediaId
                // The pending fields are recorded before the launch, so a refresh that takes the
                // mutex first still sees and publishes the transition.
                pendingMasterTransitionBaseRevision = maxOf(
                    authoritativeRevision,
                    session?.playback?.revision ?: -1L,
                )
                // Clamped so that an unset or negative position is sent as 0.
                val positionMs = player?.currentPosition?.coerceAtLeast(0L) ?: 0L
                pendingMasterTransitionPositionMs = positionMs
                serviceScope.launch {
                    publishBackgroundMasterTransition(mediaId, positionMs)
                }
            }
        }

        override fun onTimelineChanged(timeline: androidx.media3.common.Timeline, reason: Int) {
            // A queue edit can change which items come next, so the prefetch targets are
            // reselected.
            scheduleUpcomingAudioPrefetch()
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState != Player.STATE_ENDED) return
            val session = lastBackgroundJamSession
            // The same publisher gate as for transitions: non-master followers never publish end
            // of playback.
            if (!JamPlaybackCommandBridge.isAudioRenderer() && (session == null || !isJamPlaybackMaster(session, jamRepository.prefs.username))) return
            // C.TIME_UNSET is used when there is no player.
            val duration = player?.duration ?: C.TIME_UNSET
            val positionMs = player?.currentPosition ?: 0L
            val terminalPositionMs = jamTerminalPlaybackPositionMs(duration, positionMs)
            // Publishes a pause at the terminal position, so the shared session stops with this
            // device's playback.
            serviceScope.launch {
                publishBackgroundJamTransport(JamTransportAction.PAUSE, terminalPositionMs)
            }
        }
        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int,
        ) {
            // The flag is set only when the session callback let a seek through during a Jam. The
            // next seek discontinuity consumes it and forwards the resulting position.
            if (
                reason == Player.DISCONTINUITY_REASON_SEEK &&
                publishNextExternalSeek &&
                JamPlaybackCommandBridge.isJamActive()
            ) {
                // Cleared before dispatch, so one allowed command yields at most one published
                // seek.
                publishNextExternalSeek = false
                JamPlaybackCommandBridge.dispatch(JamTransportAction.SEEK, newPosition.positionMs)
            }
        }
    }

    private val sessionCallback = object : MediaSession.Callback {
        override fun onPlayerCommandRequest(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            playerCommand: Int,
        ): Int {
            // Without an active Jam every command runs on the local player unchanged.
            if (!JamPlaybackCommandBridge.isJamActive()) return SessionResult.RESULT_SUCCESS
            // A helper decides, from whether the controller is this app or the system notification
            // controller, whether to bypass. Bypassed commands run locally and drop any armed seek
            // flag so they are not republished.
            val bypass = shouldBypassJamPlayerCommand(
                sameApplication = controller.packageName == packageName,
                systemMediaController = session.isMediaNotificationController(controller),
            )
            if (bypass) {
                publishNextExternalSeek = false
                return SessionResult.RESULT_SUCCESS
            }
            // handled is true when the command went to the bridge (per dispatch's result) or is
            // deliberately refused. A false dispatch result lets the command run locally.
            val handled = when (playerCommand) {
                Player.COMMAND_PLAY_PAUSE -> JamPlaybackCommandBridge.dispatch(
                    jamToggleTransportAction(JamPlaybackCommandBridge.authoritativeIsPlaying())
                )
                Player.COMMAND_STOP -> JamPlaybackCommandBridge.dispatch(JamTransportAction.PAUSE)
                Player.COMMAND_SEEK_TO_DEFAULT_POSITION,
                Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM,
                Player.COMMAND_SEEK_TO_MEDIA_ITEM,
                Player.COMMAND_SEEK_BACK,
                Player.COMMAND_SEEK_FORWARD,
                -> {
                    // Seeks run on the local player. The discontinuity listener then publishes
                    // where the player landed.
                    publishNextExternalSeek = true
                    false
                }
                Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM,
                Player.COMMAND_SEEK_TO_PREVIOUS,
                -> JamPlaybackCommandBridge.dispatch(JamTransportAction.PREVIOUS)
                Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM,
                Player.COMMAND_SEEK_TO_NEXT,
                -> JamPlaybackCommandBridge.dispatch(JamTransportAction.NEXT)
                // Shuffle and repeat are refused during a Jam without telling the bridge.
                Player.COMMAND_SET_SHUFFLE_MODE,
                Player.COMMAND_SET_REPEAT_MODE,
                -> true
                else -> false
            }
            // Returning an error stops the local player from acting. For example, NEXT from a
            // headset is dispatched to the Jam and the player does not skip by itself.
            return if (handled) SessionResult.RESULT_ERROR_INVALID_STATE else SessionResult.RESULT_SUCCESS
        }

        override fun onMediaButtonEvent(
            session: MediaSession,
            controllerInfo: MediaSession.ControllerInfo,
            mediaButtonEvent: Intent,
        ): Boolean {
            if (!JamPlaybackCommandBridge.isJamActive()) return false
            // An intent without a key event falls through to the default media-button handling.
            val event = mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) ?: return false
            // Play/pause and the headset hook toggle from the authoritative playing state. Stop
            // maps to pause; other keys keep default handling.
            val action = when (event.keyCode) {
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ->
                    jamToggleTransportAction(JamPlaybackCommandBridge.authoritativeIsPlaying())
                KeyEvent.KEYCODE_MEDIA_PLAY -> JamTransportAction.PLAY
                KeyEvent.KEYCODE_MEDIA_PAUSE -> JamTransportAction.PAUSE
                KeyEvent.KEYCODE_HEADSETHOOK ->
                    jamToggleTransportAction(JamPlaybackCommandBridge.authoritativeIsPlaying())
                KeyEvent.KEYCODE_MEDIA_STOP -> JamTransportAction.PAUSE
                KeyEvent.KEYCODE_MEDIA_NEXT -> JamTransportAction.NEXT
                KeyEvent.KEYCODE_MEDIA_PREVIOUS -> JamTransportAction.PREVIOUS
                else -> return false
            }
            // Only the first key-down dispatches. Key-up and auto-repeat events still return true,
            // so they are consumed rather than reaching the player.
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                JamPlaybackCommandBridge.dispatch(action)
            }
            return true
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Created first because the listener, the callback and the polling loop all read
        // jamRepository.
        jamRepository = MusicRepository(applicationContext)
        // Seeds the catalog from the on-disk cache, so queue hydration can succeed without a
        // network call.
        jamRepository.loadCachedTracks()?.let {
            backgroundCatalog = it.tracks
            backgroundCatalogRevision = it.catalogRevision
        }
        JamPlaybackCommandBridge.attachService(backgroundJamHandler)
        // The first refresh keeps the active hint when no session exists. Later polls run only
        // when shouldServicePollJam allows, and they clear the hint if the session is gone.
        serviceScope.launch {
            refreshBackgroundJamSession(clearHintWhenMissing = false)
            while (isActive) {
                delay(6_000)
                if (shouldServicePollJam()) {
                    refreshBackgroundJamSession(clearHintWhenMissing = true)
                }
            }
        }
        val cache = CacheProvider.get(this)
        // FLAG_IGNORE_CACHE_ON_ERROR falls back to the upstream source when a cache read fails.
        // Network requests reuse SessionStore.client.
        cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(
                DefaultDataSource.Factory(
                    this,
                    OkHttpDataSource.Factory(SessionStore.client),
                )
            )
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        val mediaSourceFactory = DefaultMediaSourceFactory(cacheDataSourceFactory)
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build()
        player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
            .also { player ->
                player.setAudioAttributes(audioAttributes, true)
                // Pauses when audio becomes noisy, for example when headphones are unplugged.
                player.setHandleAudioBecomingNoisy(true)
                // Holds wake and Wi-Fi locks during playback so streaming continues with the
                // screen off.
                player.setWakeMode(C.WAKE_MODE_NETWORK)
                player.addListener(playerListener)
            }
        setMediaNotificationProvider(DefaultMediaNotificationProvider(this))
        // The session activity opens MainActivity with a back stack, or a plain activity intent if
        // TaskStackBuilder returns null.
        val mainPendingIntent = TaskStackBuilder.create(this)
            .addNextIntent(Intent(this, MainActivity::class.java))
            .getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            ?: PendingIntent.getActivity(
                this,
                0,
                Intent(this, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        // checkNotNull cannot fail here because player was assigned just above.
        mediaSession = MediaSession.Builder(this, checkNotNull(player))
            .setCallback(sessionCallback)
            .setSessionActivity(mainPendingIntent)
            .setId("mso_music_session")
            .build()
    }

    /**
     * Every controller, including the notification, shares this one session.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    /**
     * Publishes a transport action: reads the current session, merges the local and server
     * positions through jamTransportPositionMs, sends the command against the current revision,
     * then synchronizes the player to the reply.
     */
    internal suspend fun publishBackgroundJamTransport(action: JamTransportAction, positionMs: Long) {
        backgroundJamMutex.withLock {
            runCatching {
                val current = jamRepository.fetchJamSession() ?: run {
                    JamPlaybackCommandBridge.setJamActive(false)
                    // Returns from the whole method. withLock is inline, so the mutex is still
                    // released.
                    return
                }
                val command = MusicJamPlaybackCommand(
                    action = action.name.lowercase(Locale.ROOT),
                    positionMs = jamTransportPositionMs(
                        positionMs,
                        effectiveJamPositionMs(current.playback, current.serverTimeMs),
                        action,
                        isJamPlaybackMaster(current, jamRepository.prefs.username),
                    ),
                    baseRevision = current.playback.revision,
                )
                // One retry on a stale revision. For example, base 7 against a server at 8 is
                // resent with base 8. A second stale reply is not retried, and that session is
                // synchronized as returned.
                var session = jamRepository.updateJamPlayback(command)
                if (session.staleRevision) {
                    session = jamRepository.updateJamPlayback(
                        command.copy(baseRevision = session.playback.revision)
                    )
                }
                JamPlaybackCommandBridge.setJamActive(true)
                synchronizeBackgroundJamSession(session)
            }.onFailure { throwable ->
                if (throwable is ApiException && throwable.message in setOf("not_in_jam", "jam_not_found", "login_required")) {
                    JamPlaybackCommandBridge.setJamActive(false)
                }
                Log.w("MSO", "Background Jam transport failed action=$action", throwable)
            }
        }
    }

    /**
     * Poll step: fetches the session, publishes any still-pending master transition when the
     * helper says it is still needed, otherwise drops it, then synchronizes.
     */
    private suspend fun refreshBackgroundJamSession(clearHintWhenMissing: Boolean) {
        backgroundJamMutex.withLock {
            runCatching {
                var session = jamRepository.fetchJamSession() ?: run {
                    // Forgetting the snapshot also removes master status from the listener's
                    // publish gate.
                    lastBackgroundJamSession = null
                    if (clearHintWhenMissing) JamPlaybackCommandBridge.setJamActive(false)
                    return
                }
                val pendingMediaId = pendingMasterTransitionMediaId
                if (pendingMediaId != null && isJamPlaybackMaster(session, jamRepository.prefs.username)) {
                    if (shouldPublishPendingMasterTransition(
                        pendingMediaId = pendingMediaId,
                        pendingBaseRevision = pendingMasterTransitionBaseRevision,
                        sessionResolvedTrackId = session.playback.resolvedTrackId,
                        sessionRevision = session.playback.revision,
                    )) {
                        session = publishBackgroundMasterTransitionLocked(
                            current = session,
                            mediaId = pendingMediaId,
                            positionMs = pendingMasterTransitionPositionMs,
                        )
                    } else {
                        pendingMasterTransitionMediaId = null
                    }
                }
                JamPlaybackCommandBridge.setJamActive(true)
                synchronizeBackgroundJamSession(session)
            }.onFailure { throwable ->
                if (throwable is ApiException && throwable.message in setOf("not_in_jam", "jam_not_found", "login_required")) {
                    JamPlaybackCommandBridge.setJamActive(false)
                }
                Log.w("MSO", "Background Jam refresh failed", throwable)
            }
        }
    }

    /**
     * Listener path for a local track change. A missing session leaves the pending transition for
     * the next refresh, and a lost master role drops it. Failures are logged with pending kept, so
     * refresh retries.
     */
    internal suspend fun publishBackgroundMasterTransition(mediaId: String, positionMs: Long) {
        backgroundJamMutex.withLock {
            runCatching {
                val current = jamRepository.fetchJamSession() ?: return
                if (!isJamPlaybackMaster(current, jamRepository.prefs.username)) {
                    pendingMasterTransitionMediaId = null
                    return
                }
                val session = if (shouldPublishPendingMasterTransition(
                        pendingMediaId = mediaId,
                        pendingBaseRevision = pendingMasterTransitionBaseRevision,
                        sessionResolvedTrackId = current.playback.resolvedTrackId,
                        sessionRevision = current.playback.revision,
                    )
                ) {
                    publishBackgroundMasterTransitionLocked(current, mediaId, positionMs)
                } else {
                    if (pendingMasterTransitionMediaId == mediaId) pendingMasterTransitionMediaId = null
                    current
                }
                synchronizeBackgroundJamSession(session)
            }.onFailure { throwable ->
                Log.w("MSO", "Jam master transition pending media=$mediaId", throwable)
            }
        }
    }

    /**
     * Must be called with backgroundJamMutex held. If the track is not found in the queue, current
     * is returned unchanged and the transition stays pending.
     */
    private suspend fun publishBackgroundMasterTransitionLocked(
        current: com.bradatro.musicapp.data.MusicJamSession,
        mediaId: String,
        positionMs: Long,
    ): com.bradatro.musicapp.data.MusicJamSession {
        if (current.playback.resolvedTrackId == mediaId) {
            if (pendingMasterTransitionMediaId == mediaId) pendingMasterTransitionMediaId = null
            return current
        }
        val item = current.queue.firstOrNull { queueItem ->
            queueItem.trackId == mediaId || queueItem.track?.id == mediaId
        } ?: return current
        // Plays the queue item by id rather than the track id, so the server picks that exact
        // queue entry.
        val updated = jamRepository.updateJamPlayback(
            MusicJamPlaybackCommand(
                action = "play",
                queueItemId = item.id,
                positionMs = positionMs.coerceAtLeast(0L),
                baseRevision = current.playback.revision,
            )
        )
        // A stale reply drops the pending transition rather than retrying it against the newer
        // revision.
        if (updated.staleRevision) {
            if (pendingMasterTransitionMediaId == mediaId) pendingMasterTransitionMediaId = null
            return updated
        }
        // Pending is cleared only once the server reports the requested track. Otherwise refresh
        // retries it. Each clear here leaves a newer track the player set meanwhile pending.
        if (updated.playback.resolvedTrackId == mediaId) {
            if (pendingMasterTransitionMediaId == mediaId) pendingMasterTransitionMediaId = null
        }
        return updated
    }

    /**
     * Records the snapshot and updates the bridge before hydrating, so renderer and authoritative
     * state stay current even when queue resolution is deferred.
     */
    private suspend fun synchronizeBackgroundJamSession(session: com.bradatro.musicapp.data.MusicJamSession) {
        lastBackgroundJamSession = session
        JamPlaybackCommandBridge.setJamActive(true)
        JamPlaybackCommandBridge.setAudioRenderer(isJamPlaybackMaster(session, jamRepository.prefs.username))
        JamPlaybackCommandBridge.setAuthoritativePlayback(
            revision = session.playback.revision,
            mediaId = session.playback.resolvedTrackId,
            isPlaying = session.playback.isPlaying,
        )
        val resolvedQueue = hydrateBackgroundJamQueue(session) ?: return
        // ExoPlayer must be used on its application thread, which is Main because it was built in
        // onCreate.
        withContext(Dispatchers.Main.immediate) {
            synchronizePlayerToJam(session, resolvedQueue)
        }
    }

    /**
     * Resolves every queue entry to a catalog track, or returns null to defer. For example, 5
     * queue items with 5 resolved return at once. Otherwise it tries a delta update, then a full
     * fetch of server-scope tracks.
     */
    private suspend fun hydrateBackgroundJamQueue(
        session: com.bradatro.musicapp.data.MusicJamSession,
    ): List<com.bradatro.musicapp.ResolvedJamQueueTrack>? {
        var resolvedQueue = resolvedJamQueueTracks(session, backgroundCatalog)
        if (resolvedQueue.size == session.queue.size) {
            lastFailedHydrationSignature = null
            return resolvedQueue
        }
        val signature = session.queue.joinToString("|") { item ->
            "${item.id}:${item.trackId}"
        }
        val now = System.currentTimeMillis()
        // The same unresolved queue is not retried within 60 seconds, so each six-second poll does
        // not refetch the catalog.
        if (signature == lastFailedHydrationSignature && now - lastFailedHydrationAtMs < 60_000L) {
            return null
        }
        if (backgroundCatalogRevision >= 0L) {
            // Delta failures are swallowed so the full fetch below still runs.
            val changes = runCatching { jamRepository.fetchTrackChanges(backgroundCatalogRevision) }.getOrNull()
            if (changes != null && !changes.resetRequired) {
                backgroundCatalog = applyMusicTrackChanges(backgroundCatalog, changes)
                backgroundCatalogRevision = changes.catalogRevision
                jamRepository.persistTracksCache(
                    tracks = backgroundCatalog,
                    catalogRevision = backgroundCatalogRevision,
                    isAdmin = changes.isAdmin,
                    canEditMetadata = changes.canEditMetadata,
                )
                resolvedQueue = resolvedJamQueueTracks(session, backgroundCatalog)
            }
        }
        if (resolvedQueue.size != session.queue.size) {
            // Replaces only server-scoped tracks and keeps the rest. A failure here propagates to
            // the caller's runCatching, so the throttle is not recorded.
            val response = jamRepository.fetchTracks("server", true, false)
            backgroundCatalog = backgroundCatalog.filterNot { it.scope == "server" } + response.tracks
            backgroundCatalogRevision = response.catalogRevision
            jamRepository.persistTracksCache(
                tracks = backgroundCatalog,
                catalogRevision = backgroundCatalogRevision,
                isAdmin = response.isAdmin,
                canEditMetadata = response.canEditMetadata,
            )
            resolvedQueue = resolvedJamQueueTracks(session, backgroundCatalog)
        }
        if (resolvedQueue.size != session.queue.size) {
            Log.w(
                "MSO",
                "Background Jam queue hydration deferred resolved=${resolvedQueue.size}/${session.queue.size}",
            )
            lastFailedHydrationSignature = signature
            lastFailedHydrationAtMs = now
            return null
        }
        lastFailedHydrationSignature = null
        return resolvedQueue
    }

    /**
     * Lets a helper decide from the Jam hint and whether a foreground handler is attached.
     */
    private fun shouldServicePollJam(): Boolean =
        shouldPlaybackServicePollJam(
            hasJamHint = JamPlaybackCommandBridge.hasActiveJamHint(),
            hasForegroundHandler = JamPlaybackCommandBridge.hasForegroundHandler(),
        )

    /**
     * Applies a session to the player: chooses the target item and offset, reshapes the queue with
     * as little disruption as possible, corrects position, then sets play or pause.
     */
    internal fun synchronizePlayerToJam(
        session: com.bradatro.musicapp.data.MusicJamSession,
        resolvedQueue: List<com.bradatro.musicapp.ResolvedJamQueueTrack>,
    ) {
        val activePlayer = player ?: return
        if (resolvedQueue.isEmpty()) {
            activePlayer.pause()
            activePlayer.clearMediaItems()
            lastBackgroundJamQueueSignature = "${session.id}|"
            lastBackgroundPlaybackRevision = session.playback.revision
            return
        }
        // Matches by queue item id or resolved track; with no match the first item is used.
        val targetIndex = resolvedQueue.indexOfFirst { item ->
            item.itemId == session.playback.queueItemId || item.track.id == session.playback.resolvedTrackId
        }.coerceAtLeast(0)
        val target = resolvedQueue[targetIndex].track
        // With nothing selected on the server, playback starts at 0 instead of a derived position.
        val offsetMs = if (session.playback.queueItemId.isBlank() && session.playback.resolvedTrackId.isBlank()) {
            0L
        } else {
            effectiveJamPositionMs(session.playback, session.serverTimeMs)
        }
        // Only the master plays, and only with a selection; other devices mirror the queue paused.
        val shouldPlay = session.playback.isPlaying &&
            isJamPlaybackMaster(session, jamRepository.prefs.username) &&
            (session.playback.queueItemId.isNotBlank() || session.playback.resolvedTrackId.isNotBlank())
        val expectedMediaIds = resolvedQueue.map { it.track.id }
        val currentMediaIds = List(activePlayer.mediaItemCount) { index ->
            activePlayer.getMediaItemAt(index).mediaId
        }
        // Includes audio URLs, so a changed URL for the same track also counts as a queue change.
        val signature = "${session.id}|${resolvedQueue.joinToString("|") { "${it.itemId}:${it.track.id}:${it.track.audioUrl}" }}"
        // The player already holds a prefix of the expected queue and is on the target. For
        // example, player [a,b] on b against expected [a,b,c] appends c without interrupting b.
        val isPreservedMasterAdvance = currentMediaIds.isNotEmpty() &&
            expectedMediaIds.size > currentMediaIds.size &&
            expectedMediaIds.take(currentMediaIds.size) == currentMediaIds &&
            activePlayer.currentMediaItem?.mediaId == target.id
        var reconciledWithoutRestart = false
        if (signature != lastBackgroundJamQueueSignature || currentMediaIds != expectedMediaIds) {
            // In-place reconciliation is tried only when the target is the first resolved item and
            // the player is already on it.
            reconciledWithoutRestart = targetIndex == 0 &&
                activePlayer.currentMediaItem?.mediaId == target.id && reconcilePlayerUpcomingWithoutRestart(
                    activePlayer = activePlayer,
                    desiredItems = resolvedQueue.map { buildBackgroundMediaItem(it.track) },
                )
            if (!reconciledWithoutRestart && isPreservedMasterAdvance) {
                activePlayer.addMediaItems(
                    resolvedQueue.drop(currentMediaIds.size).map { buildBackgroundMediaItem(it.track) },
                )
            } else if (!reconciledWithoutRestart) {
                // Full rebuild at the target index and offset; prepare is needed for the new items
                // to load.
                activePlayer.setMediaItems(
                    resolvedQueue.map { buildBackgroundMediaItem(it.track) },
                    targetIndex,
                    offsetMs,
                )
                activePlayer.prepare()
            }
        }
        val targetMediaChanged = activePlayer.currentMediaItem?.mediaId != target.id
        val revisionChanged = session.playback.revision != lastBackgroundPlaybackRevision
        // When reconciliation kept the current item playing on the master and the server reports a
        // track not applied before, position correction is skipped. A change of target media still
        // seeks.
        val mediaTransitionAlreadyApplied = reconciledWithoutRestart &&
            isJamPlaybackMaster(session, jamRepository.prefs.username) &&
            session.playback.resolvedTrackId.isNotBlank() &&
            session.playback.resolvedTrackId != lastBackgroundPlaybackMediaId
        if (
            targetMediaChanged || (
                !mediaTransitionAlreadyApplied &&
                    shouldCorrectJamPosition(
                        localPositionMs = activePlayer.currentPosition.coerceAtLeast(0L),
                        targetPositionMs = offsetMs,
                        isPlaying = shouldPlay,
                        revisionChanged = revisionChanged,
                    )
            )
        ) {
            activePlayer.seekTo(targetIndex, offsetMs)
        }
        if (shouldPlay) activePlayer.play() else activePlayer.pause()
        // Recorded after applying, so the next call compares against what the player now holds.
        lastBackgroundJamQueueSignature = signature
        lastBackgroundPlaybackRevision = session.playback.revision
        lastBackgroundPlaybackMediaId = session.playback.resolvedTrackId
        scheduleUpcomingAudioPrefetch()
    }

    /**
     * Keeps the current item playing and replaces everything around it. For example, player
     * [x,a,y] on a with desired [a,b,c]: removing x gives [a,y], removing y gives [a], adding b
     * and c gives [a,b,c]. Returns false when the current item's id or URI differs from the first
     * desired item.
     */
    private fun reconcilePlayerUpcomingWithoutRestart(
        activePlayer: ExoPlayer,
        desiredItems: List<MediaItem>,
    ): Boolean {
        val currentIndex = activePlayer.currentMediaItemIndex
        val current = activePlayer.currentMediaItem ?: return false
        val intended = desiredItems.firstOrNull() ?: return false
        if (current.mediaId != intended.mediaId || current.localConfiguration?.uri != intended.localConfiguration?.uri) {
            return false
        }
        if (currentIndex > 0) {
            activePlayer.removeMediaItems(0, currentIndex)
        }
        if (activePlayer.mediaItemCount > 1) {
            activePlayer.removeMediaItems(1, activePlayer.mediaItemCount)
        }
        if (desiredItems.size > 1) {
            activePlayer.addMediaItems(desiredItems.drop(1))
        }
        return true
    }

    private fun scheduleUpcomingAudioPrefetch() {
        // Prefetching is for the audio renderer or master only; any other device cancels it.
        if (!JamPlaybackCommandBridge.isAudioRenderer() && !(lastBackgroundJamSession?.let {
                isJamPlaybackMaster(it, jamRepository.prefs.username)
            } ?: false)) {
            audioPrefetchJob?.cancel()
            audioPrefetchSignature = null
            return
        }
        val activePlayer = player ?: return
        val uris = List(activePlayer.mediaItemCount) { index ->
            val item = activePlayer.getMediaItemAt(index)
            // Prefers the URL stored in extras by buildBackgroundMediaItem, falling back to the
            // item's URI.
            item.mediaMetadata.extras?.getString("mso_audio_url")
                ?: item.localConfiguration?.uri?.toString().orEmpty()
        }
        val selected = selectUpcomingAudioPrefetchUris(uris, activePlayer.currentMediaItemIndex, 2)
        val signature = selected.joinToString("|")
        // An unchanged selection leaves the running prefetch alone instead of restarting it.
        if (signature == audioPrefetchSignature) return
        audioPrefetchSignature = signature
        audioPrefetchJob?.cancel()
        // An empty selection only cancels the previous job.
        if (selected.isEmpty()) return
        audioPrefetchJob = serviceScope.launch {
            prefetchUpcomingAudio(this@PlaybackService, selected)
        }
    }

    /**
     * The URI prefers audioUrl and falls back to url. The same value is stored in extras for
     * prefetching.
     */
    private fun buildBackgroundMediaItem(track: MusicTrack): MediaItem =
        MediaItem.Builder()
            .setMediaId(track.id)
            .setUri(track.audioUrl.ifBlank { track.url })
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(track.displayTitle)
                    .setArtist(track.artist)
                    .setAlbumTitle(track.album)
                    .setExtras(Bundle().apply { putString("mso_audio_url", track.audioUrl.ifBlank { track.url }) })
                    .build()
            )
            .build()

    override fun onDestroy() {
        // Detached first so the bridge stops launching work into a scope that is about to be
        // cancelled.
        JamPlaybackCommandBridge.detachService(backgroundJamHandler)
        serviceScope.cancel()
        audioPrefetchJob?.cancel()
        // The session is released before the player it wraps.
        mediaSession?.run {
            release()
            mediaSession = null
        }
        player?.run {
            removeListener(playerListener)
            release()
            player = null
        }
        CacheProvider.release()
        super.onDestroy()
    }
}
