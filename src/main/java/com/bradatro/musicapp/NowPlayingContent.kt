/*
 * Builds the full now-playing screen as one column: an animated square cover that swaps in an
 * embedded player view when video mode applies, then title and favourite, tag chips, seek slider,
 * time labels, transport row, audio/video switch, mute and the up-next line. Horizontal drags on
 * the cover go to the nowPlaying drag helpers, which share dragOffsetX and are handed
 * swipeDirection, which transitionSpec reads to pick the slide direction when the track changes.
 * The slider keeps its own seeking and seekValue state while the thumb is held, and the release
 * handler gets the duration, onSeek and both states. Playback actions leave through callbacks; the
 * composable itself holds only UI state.
 */
package com.bradatro.musicapp

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.SkipNext
import androidx.compose.material.icons.outlined.SkipPrevious
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.session.MediaController
import com.bradatro.musicapp.data.MusicFacetKind
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.buildMusicFacetOptions
import com.bradatro.musicapp.data.musicFacetKeys
import com.bradatro.musicapp.player.PlayerUiState

/**
 * Tag chips shown before the "more" chip; with 9 matching tags, 6 chips plus a chip counting 3
 * appear until the row is expanded.
 */
private const val NOW_PLAYING_TAGS_SHOWN = 6

/**
 * Formats milliseconds as m:ss with truncated seconds and unbounded minutes: 59_999 gives "0:59",
 * 3_725_000 gives "62:05", and negative input gives "0:00".
 */
private fun formatPlaybackTime(ms: Long): String {
    val seconds = (ms / 1000).coerceAtLeast(0)
    return "%d:%02d".format(seconds / 60, seconds % 60)
}

/**
 * Now Playing: the cover (or the video in video mode), the track, its tags (a tap opens the
 * library filtered by the tag), the seek bar and the transport. Swipe the cover for next/previous.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NowPlayingContent(
    currentTrack: MusicTrack?,
    playerState: PlayerUiState,
    mediaController: MediaController?,
    videoMode: Boolean,
    onToggleVideoMode: (Boolean) -> Unit,
    onPlayPause: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onSeek: (Long) -> Unit,
    onShuffle: () -> Unit,
    onLoop: () -> Unit,
    queueTracks: List<MusicTrack> = emptyList(),
    nextTrack: MusicTrack? = null,
    isPlaying: Boolean = playerState.isPlaying,
    sessionActionsEnabled: Boolean = false,
    playbackMuted: Boolean = false,
    onToggleMute: (() -> Unit)? = null,
    onToggleFavorite: (() -> Unit)? = null,
    onOpenLibraryWithTag: (String) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Running horizontal drag distance on the cover, shared by the drag, cancel-reset and release
    // helpers so the release sees the whole gesture.
    val dragOffsetX = remember { mutableStateOf(0f) }
    // Read by transitionSpec at the moment the track changes, so a swipe must set it before the
    // new track arrives; a change made from the buttons reuses whatever value it last held,
    // starting at NEXT.
    val swipeDirection = remember { mutableStateOf(NowPlayingSwipeDirection.NEXT) }
    // Keyed on the track id so an expanded tag row collapses again when another track starts.
    val showAllTrackTags = remember(currentTrack?.id) { mutableStateOf(false) }
    // While the slider thumb is held, seeking is true and seekValue, a 0–1 fraction, drives the
    // slider instead of the player position, so position updates don't pull the thumb back
    // mid-drag.
    val seeking = remember { mutableStateOf(false) }
    val seekValue = remember { mutableStateOf(0f) }
    Column(modifier.fillMaxWidth().padding(horizontal = 20.dp).testTag("now_playing"), horizontalAlignment = Alignment.CenterHorizontally) {
        // contentKey decides which changes of currentTrack count as new content and so trigger the
        // slide; the box inside is built for the incoming track.
        AnimatedContent(
            targetState = currentTrack,
            contentKey = nowPlayingTrackIdKey(),
            transitionSpec = {
                if (swipeDirection.value == NowPlayingSwipeDirection.NEXT) {
                    // The helpers receive the full width: for 300 px, a NEXT change brings the new
                    // cover in from +100 and moves the old one out toward -100.
                    slideInHorizontally(initialOffsetX = nowPlayingNextSlideIn()) togetherWith
                        slideOutHorizontally(targetOffsetX = nowPlayingNextSlideOut())
                } else {
                    // The mirror image for previous: with 300 px the new cover enters from -100
                    // and the old one leaves toward +100.
                    slideInHorizontally(initialOffsetX = nowPlayingPreviousSlideIn()) togetherWith
                        slideOutHorizontally(targetOffsetX = nowPlayingPreviousSlideOut())
                }
            },
            label = "now_playing_track"
        ) { track ->
            Box(
                Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(24.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .pointerInput(onNext, onPrevious) {
                        // pointerInput is keyed on onNext and onPrevious so the detector restarts
                        // with fresh callbacks when they change; a cancelled drag goes through the
                        // reset helper instead of the release.
                        detectHorizontalDragGestures(
                            onDragEnd = nowPlayingSwipeRelease(dragOffsetX, onNext, onPrevious, swipeDirection),
                            onDragCancel = nowPlayingDragReset(dragOffsetX),
                            onHorizontalDrag = nowPlayingDragChange(dragOffsetX)
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                // Video needs all four conditions; otherwise, including video mode with a blank
                // url or no controller, the music note placeholder shows.
                if (videoMode && mediaController != null && track != null && track.url.isNotBlank()) {
                    val context = LocalContext.current
                    // One PlayerView per controller: remember keeps the same instance across
                    // recompositions and builds a new one only when mediaController changes.
                    val embeddedPlayerView = remember(mediaController) { CreatePlayerView(mediaController)(context) }
                    // PlayerViewDisposer supplies the disposal that runs when this view is
                    // replaced or leaves composition.
                    DisposableEffect(embeddedPlayerView) { PlayerViewDisposer(embeddedPlayerView) }
                    // The factory hands back the remembered view rather than building one, and
                    // update applies ConfigurePlayerView for the current controller.
                    AndroidView(factory = { embeddedPlayerView }, update = ConfigurePlayerView(mediaController), modifier = Modifier.fillMaxWidth().testTag("now_playing_video"))
                } else {
                    Icon(Icons.Outlined.MusicNote, null, Modifier.size(96.dp), tint = MaterialTheme.colorScheme.primary)
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The blank check applies only to the player title: with no track and a blank
                // title the screen reads "Nada sonando".
                Text(
                    currentTrack?.displayTitle ?: playerState.title.ifBlank { "Nada sonando" },
                    style = MaterialTheme.typography.titleLarge, maxLines = 2, overflow = TextOverflow.Ellipsis
                )
                Text(currentTrack?.artist ?: playerState.subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The heart shows only with both a callback and a track; its icon and description
            // follow the track's favourite flag.
            if (onToggleFavorite != null && currentTrack != null) {
                IconButton(onClick = onToggleFavorite, modifier = Modifier.testTag("now_playing_favorite")) {
                    Icon(
                        if (currentTrack.favorite) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
                        if (currentTrack.favorite) "Quitar de favoritas" else "Añadir a favoritas"
                    )
                }
            }
        }
        if (currentTrack != null) {
            // Options are built over the whole queue, or over this track alone when the queue is
            // empty, and then narrowed to the keys this track carries, so every chip is a tag of
            // the current track.
            val keys = musicFacetKeys(currentTrack, MusicFacetKind.TAG)
            val options = remember(currentTrack, queueTracks) {
                buildMusicFacetOptions(queueTracks.ifEmpty { listOf(currentTrack) }, MusicFacetKind.TAG).filter { it.key in keys }
            }
            if (options.isNotEmpty()) {
                LazyRow(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Unless expanded, only the first NOW_PLAYING_TAGS_SHOWN options show; each
                    // chip is keyed by its option key, which a tap passes to onOpenLibraryWithTag.
                    val shown = if (showAllTrackTags.value) options else options.take(NOW_PLAYING_TAGS_SHOWN)
                    items(shown.size, key = { i -> shown[i].key }) { i -> TagItemContent(shown) { o -> onOpenLibraryWithTag(o.key) }(this, i) }
                    // The "more" chip appears only when options are hidden and gets the expand
                    // state plus the hidden count.
                    if (shown.size < options.size) item { HiddenTagsMoreChip(showAllTrackTags, options.size - shown.size)(this) }
                }
            }
        }
        val duration = playerState.durationMs
        // Value is the held seekValue while seeking, else position over duration clamped to 0–1
        // (90_000 of 180_000 gives 0.5), and 0 when duration is zero or less; the finish handler
        // is given duration, onSeek and both seek states.
        Slider(
            value = if (seeking.value) seekValue.value else if (duration > 0) (playerState.positionMs.toFloat() / duration).coerceIn(0f, 1f) else 0f,
            onValueChange = HeroCardSeekChange(seeking, seekValue),
            onValueChangeFinished = HeroCardSeekEnd(duration, onSeek, seekValue, seeking),
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag("now_playing_seek")
        )
        // The elapsed time takes the spare width, pushing the total duration to the right edge.
        Row(Modifier.fillMaxWidth()) {
            Text(formatPlaybackTime(playerState.positionMs), style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f))
            Text(formatPlaybackTime(duration), style = MaterialTheme.typography.labelSmall)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
            // The shuffle icon is chosen by HeroCardShuffleIcon from playerState.
            IconButton(onClick = onShuffle) { HeroCardShuffleIcon(playerState)() }
            IconButton(onClick = onPrevious) { Icon(Icons.Outlined.SkipPrevious, "Anterior") }
            // Play/pause is a 56 dp filled primary circle whose icon follows playerState.
            IconButton(
                onClick = onPlayPause,
                modifier = Modifier.size(56.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary).testTag("now_playing_play")
            ) { NowPlayingPlayPauseIcon(playerState) }
            IconButton(onClick = onNext) { Icon(Icons.Outlined.SkipNext, "Siguiente") }
            IconButton(onClick = onLoop) { NowPlayingRepeatIcon(playerState) }
        }
        // The Audio/Video switch appears only when the track's url is non-blank and differs from
        // its audioUrl; chip selection mirrors videoMode.
        if (currentTrack != null && currentTrack.url.isNotBlank() && currentTrack.url != currentTrack.audioUrl) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = !videoMode, onClick = SetVideoModeOffAction(onToggleVideoMode), label = { Text("Audio") })
                FilterChip(selected = videoMode, onClick = SetVideoModeOnAction(onToggleVideoMode), label = { Text("Vídeo") })
            }
        }
        // Mute needs both a callback and sessionActionsEnabled, which defaults to false, so by
        // default the button is hidden.
        if (onToggleMute != null && sessionActionsEnabled) {
            TextButton(onClick = onToggleMute) { MutedIconLabel(playbackMuted)(this) }
        }
        // The up-next line shows only when the caller passes nextTrack.
        nextTrack?.let { Text("Siguiente: ${it.displayTitle}", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 8.dp)) }
    }
}
