/*
 * Wraps a Media3 MediaController bound to PlaybackService and publishes its playback status,
 * metadata and queue as StateFlows for the UI. The connection is built asynchronously from init,
 * so until it completes the controller is null: most commands are silently ignored, while
 * setPlaylist and queueTrack store a single PendingPlaylist that is replayed once connected. Every
 * queue edit, every listened player event and a one-second polling loop all go through
 * updateState, which rebuilds PlayerUiState and QueueState from a fresh read of the controller.
 * Queue edits check indices against mediaItemCount before touching the controller.
 */
package com.bradatro.musicapp.player

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.bradatro.musicapp.canReconcileQueueWithoutRestart
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.selectPlaybackUri
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MusicPlayerController(context: Context) : Player.Listener {
    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps a failed child from cancelling the scope; Main.immediate runs the
     * progress loop on the main thread without re-posting when already there.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Runs the connection callback inline on whichever thread completes the future, instead of
     * posting it elsewhere.
     */
    private val directExecutor = Executor { runnable -> runnable.run() }

    private val _uiState = MutableStateFlow(PlayerUiState())
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    private val _controllerState =
        MutableStateFlow<MediaController?>(null)
    val controllerState: StateFlow<MediaController?> = _controllerState.asStateFlow()

    private val _queueState = MutableStateFlow(QueueState())
    val queueState: StateFlow<QueueState> = _queueState.asStateFlow()

    private var controller: MediaController? = null
    private var progressJob: Job? = null
    /**
     * Holds at most one request, so a later setPlaylist or queueTrack made before connection
     * overwrites an earlier one.
     */
    private var pendingPlaylist: PendingPlaylist? = null

    init {
        connect()
    }

    private fun connect() {
        val token = SessionToken(appContext, ComponentName(appContext, PlaybackService::class.java))
        val future = MediaController.Builder(appContext, token).buildAsync()
        future.addListener(
            {
                try {
                    // The listener only runs after the future has completed, so get() returns at
                    // once; it throws if the connection failed, which lands in the catch below.
                    controller = future.get()
                    _controllerState.value = controller
                    controller?.addListener(this)
                    controller?.let { ctrl ->
                        updateState(ctrl)
                        startProgressUpdates(ctrl)

                        // Flush any pending playlist that was saved before the
                        // controller was ready.
                        pendingPlaylist?.let { pending ->
                            setPlaylist(
                                pending.tracks,
                                pending.startIndex,
                                pending.startPositionMs,
                                pending.preferVideo,
                                pending.playWhenReady,
                            )
                            // Cleared after replay; by now controller is set, so setPlaylist takes
                            // the direct path rather than storing the request again.
                            pendingPlaylist = null
                        }
                    }
                } catch (exc: Exception) {
                    // No retry follows, so controller stays null and later commands keep being
                    // ignored or stored as pending.
                    exc.printStackTrace()
                }
            },
            directExecutor,
        )
    }

    /**
     * Replaces the whole queue; playWhenReady false actively pauses rather than leaving the
     * previous play state.
     */
    fun setPlaylist(
        tracks: List<MusicTrack>,
        startIndex: Int,
        startPositionMs: Long = 0L,
        preferVideo: Boolean = false,
        playWhenReady: Boolean = false,
    ) {
        val ctrl = controller
        if (ctrl == null) {
            pendingPlaylist = PendingPlaylist(tracks, startIndex, startPositionMs, preferVideo, playWhenReady)
            return
        }
        val mediaItems = tracks.map { track -> buildMediaItem(track, preferVideo) }
        ctrl.setMediaItems(mediaItems, startIndex, startPositionMs)
        ctrl.prepare()
        if (playWhenReady) ctrl.play() else ctrl.pause()
        updateState(ctrl)
    }

    /**
     * Rebuilds the queue around the item already playing so playback is not interrupted; tracks[0]
     * must match that item as judged by canReconcileQueueWithoutRestart. Returns false, with the
     * queue untouched, when not connected, nothing valid is playing, tracks is empty or the match
     * fails.
     */
    fun updateUpcomingPlaylistWithoutRestart(
        tracks: List<MusicTrack>,
        preferVideo: Boolean = false,
    ): Boolean {
        val ctrl = controller ?: return false
        val currentIndex = ctrl.currentMediaItemIndex
        if (currentIndex < 0 || currentIndex >= ctrl.mediaItemCount || tracks.isEmpty()) return false

        val mediaItems = tracks.map { track -> buildMediaItem(track, preferVideo) }
        // All checks finish before the first mutation, so a false result never leaves a
        // half-edited queue.
        val currentTrackId = ctrl.currentMediaItem?.mediaId ?: return false
        val nextTrackId = mediaItems.first().mediaId
        if (!canReconcileQueueWithoutRestart(
                currentMediaId = currentTrackId,
                currentPlayableUri = ctrl.currentMediaItem?.localConfiguration?.uri?.toString(),
                desiredCurrentMediaId = nextTrackId,
                desiredCurrentPlayableUri = mediaItems.first().localConfiguration?.uri?.toString(),
            )
        ) {
            return false
        }
        // Trims everything before and after the current item, then appends the rest. Example:
        // queue [A,B,C,D] playing C at index 2 with tracks [C,X,Y]: removing 0..2 gives [C,D],
        // removing 1..2 gives [C], adding gives [C,X,Y] with C now at index 0.
        if (currentIndex > 0) {
            ctrl.removeMediaItems(0, currentIndex)
        }
        if (ctrl.mediaItemCount > 1) {
            ctrl.removeMediaItems(1, ctrl.mediaItemCount)
        }
        val upcoming = mediaItems.drop(1)
        if (upcoming.isNotEmpty()) {
            ctrl.addMediaItems(upcoming)
        }
        updateState(ctrl)
        return true
    }

    fun play() {
        controller?.play()
    }

    fun pause() {
        controller?.pause()
    }

    fun resume() {
        controller?.play()
    }

    fun toggle() {
        if (uiState.value.isPlaying) pause() else play()
    }

    fun next() {
        controller?.seekToNextMediaItem()
    }

    fun previous() {
        controller?.seekToPreviousMediaItem()
    }

    fun seekTo(positionMs: Long) {
        controller?.seekTo(positionMs)
    }

    fun synchronizeToPlaylistItem(
        index: Int,
        positionMs: Long,
        playWhenReady: Boolean,
    ) {
        val ctrl = controller ?: return
        // An out-of-range index is ignored; a negative position is clamped to 0.
        if (index !in 0 until ctrl.mediaItemCount) return
        ctrl.seekTo(index, positionMs.coerceAtLeast(0L))
        if (playWhenReady) ctrl.play() else ctrl.pause()
        updateState(ctrl)
    }

    /**
     * Defaults come from the last published uiState, so the position can lag the real one by up to
     * the one-second polling interval. Returns false when not connected or no valid item is
     * current.
     */
    fun replaceCurrentTrack(
        track: MusicTrack,
        preferVideo: Boolean,
        positionMs: Long = uiState.value.positionMs,
        playWhenReady: Boolean = uiState.value.isPlaying,
    ): Boolean {
        val ctrl = controller ?: return false
        val currentIndex = ctrl.currentMediaItemIndex
        if (currentIndex !in 0 until ctrl.mediaItemCount) return false
        val replacement = buildMediaItem(track, preferVideo)
        ctrl.replaceMediaItem(currentIndex, replacement)
        // Seeks the replacement to positionMs so the swapped item, for example a video version of
        // the same track, continues from that point.
        ctrl.seekTo(currentIndex, positionMs.coerceAtLeast(0L))
        ctrl.prepare()
        if (playWhenReady) ctrl.play() else ctrl.pause()
        updateState(ctrl)
        return true
    }

    fun queueTrack(
        track: MusicTrack,
        preferVideo: Boolean = false,
        insertIndex: Int? = null,
    ) {
        val ctrl = controller
        if (ctrl == null) {
            // Stores a one-track paused playlist, discarding any playlist stored earlier.
            pendingPlaylist = PendingPlaylist(listOf(track), 0, 0L, preferVideo, false)
            return
        }
        val item = buildMediaItem(track, preferVideo)
        if (ctrl.mediaItemCount == 0) {
            ctrl.setMediaItems(listOf(item), 0, 0L)
            ctrl.prepare()
        } else {
            // Defaults to the slot right after the current item. Example with 5 items playing
            // index 1: no insertIndex gives 2; insertIndex 10 is clamped to 5 (append); -3 becomes
            // 0.
            val targetIndex = (insertIndex ?: (ctrl.currentMediaItemIndex + 1))
                .coerceIn(0, ctrl.mediaItemCount)
            ctrl.addMediaItem(targetIndex, item)
        }
        updateState(ctrl)
    }

    fun moveQueueItem(
        fromIndex: Int,
        toIndex: Int,
    ) {
        val ctrl = controller ?: return
        // Both indices must name existing items; a move to the same slot is skipped as a no-op.
        if (fromIndex !in 0 until ctrl.mediaItemCount || toIndex !in 0 until ctrl.mediaItemCount) return
        if (fromIndex == toIndex) return
        ctrl.moveMediaItem(fromIndex, toIndex)
        updateState(ctrl)
    }

    fun removeQueueItem(index: Int) {
        val ctrl = controller ?: return
        if (index !in 0 until ctrl.mediaItemCount) return
        ctrl.removeMediaItem(index)
        updateState(ctrl)
    }

    fun playQueueIndex(index: Int) {
        val ctrl = controller ?: return
        if (index !in 0 until ctrl.mediaItemCount) return
        // Starts the chosen item from its default position rather than any previously reached
        // position, and always starts playing.
        ctrl.seekToDefaultPosition(index)
        ctrl.play()
        updateState(ctrl)
    }

    fun clearQueue() {
        controller?.clearMediaItems()
        controller?.let { updateState(it) }
    }

    fun setShuffle(enabled: Boolean) {
        controller?.shuffleModeEnabled = enabled
        controller?.let { updateState(it) }
    }

    /**
     * mode is passed through unchecked, so it must be one of the Player repeat-mode constants.
     */
    fun setRepeatMode(mode: Int) {
        controller?.repeatMode = mode
        controller?.let { updateState(it) }
    }

    fun setMuted(muted: Boolean) {
        // Mutes by volume alone: unmuting always restores 1f, not a prior level, and uiState is
        // not refreshed because volume is not part of it.
        controller?.volume = if (muted) 0f else 1f
    }

    /**
     * Each listened player callback ignores its arguments and republishes the full state read from
     * the controller.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        controller?.let { updateState(it) }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        controller?.let { updateState(it) }
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        controller?.let { updateState(it) }
    }

    override fun onTimelineChanged(
        timeline: Timeline,
        reason: Int,
    ) {
        controller?.let { updateState(it) }
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        controller?.let { updateState(it) }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        controller?.let { updateState(it) }
    }

    /**
     * Cancels any earlier loop so only one poller runs; it stops only when its job is cancelled,
     * and it is what advances positionMs once per second.
     */
    private fun startProgressUpdates(ctrl: MediaController) {
        progressJob?.cancel()
        progressJob =
            scope.launch {
                while (isActive) {
                    updateState(ctrl)
                    delay(1000)
                }
            }
    }

    private fun updateState(ctrl: MediaController) {
        val metadata = ctrl.mediaMetadata
        val duration =
            if (ctrl.duration == C.TIME_UNSET) {
                0L
            } else {
                ctrl.duration
            }
        // Subtitle drops blank parts: artist "X" with empty album gives "X"; both present gives "X
        // - Y"; neither gives an empty string.
        _uiState.value =
            PlayerUiState(
                connected = true,
                isPlaying = ctrl.isPlaying,
                positionMs = ctrl.currentPosition,
                durationMs = duration,
                mediaId = ctrl.currentMediaItem?.mediaId,
                title = metadata.title?.toString().orEmpty(),
                subtitle =
                    listOf(
                        metadata.artist?.toString().orEmpty(),
                        metadata.albumTitle?.toString().orEmpty(),
                    ).filter { it.isNotBlank() }.joinToString(" - "),
                hasNext = ctrl.hasNextMediaItem(),
                hasPrevious = ctrl.hasPreviousMediaItem(),
                shuffleEnabled = ctrl.shuffleModeEnabled,
                repeatMode = ctrl.repeatMode,
                playbackState = ctrl.playbackState,
            )
        // The whole mediaId list is rebuilt on every update, including each polling tick, in
        // controller order.
        _queueState.value =
            QueueState(
                mediaIds = List(ctrl.mediaItemCount) { index -> ctrl.getMediaItemAt(index).mediaId },
                currentIndex = ctrl.currentMediaItemIndex,
            )
    }

    private fun buildMediaItem(
        track: MusicTrack,
        preferVideo: Boolean,
    ): MediaItem {
        // Which of audioUrl and url is played, and how preferVideo affects it, is decided by
        // selectPlaybackUri.
        val playbackUri = selectPlaybackUri(track.audioUrl, track.url, preferVideo)
        return MediaItem.Builder()
            .setMediaId(track.id)
            .setUri(playbackUri)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(track.displayTitle)
                    .setArtist(track.artist)
                    .setAlbumTitle(track.album)
                    .setExtras(
                        Bundle().apply {
                            // The extra always carries audioUrl, falling back to url when audioUrl
                            // is blank, whatever preferVideo chose for playback.
                            putString(
                                "mso_audio_url",
                                track.audioUrl.ifBlank { track.url },
                            )
                        },
                    )
                    .build(),
            )
            .build()
    }
}
