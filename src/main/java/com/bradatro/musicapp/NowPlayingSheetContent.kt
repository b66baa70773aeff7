/*
 * Builds the body of the now-playing sheet as a composable lambda that takes a ColumnScope and
 * hands everything to NowPlayingContent. Values such as the current track, queue, player state and
 * app state are fixed at construction, so new data shows only through a fresh instance. Mute and
 * favourite toggles are wrapped in small action objects built on each composition, while the tag
 * action that jumps to the Library is remembered. The content scrolls vertically with its own
 * remembered scroll state, clears the navigation bar and keeps 12 dp of bottom padding.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.media3.session.MediaController

import com.bradatro.musicapp.player.PlayerUiState

/**
 * The constructor parameters fall into read-only snapshots (tracks, player and app state,
 * controller), callbacks passed through as they are, and MutableState holders that only the tag
 * navigation action writes.
 */
class NowPlayingSheetContent(
    private val currentTrack: com.bradatro.musicapp.data.MusicTrack?,
    private val baseTracks: List<com.bradatro.musicapp.data.MusicTrack>,
    private val nextTrack: com.bradatro.musicapp.data.MusicTrack?,
    private val sharedPlayerState: PlayerUiState,
    private val mediaController: MediaController?,
    private val appState: AppUiState,
    private val onToggleVideoMode: (Boolean) -> Unit,
    private val onTogglePlay: () -> Unit,
    private val onPrev: () -> Unit,
    private val onNext: () -> Unit,
    private val onSeek: (Long) -> Unit,
    private val onShuffle: () -> Unit,
    private val onRepeat: () -> Unit,
    private val onSetPlaybackMuted: (Boolean) -> Unit,
    private val onToggleFavorite: (com.bradatro.musicapp.data.MusicTrack) -> Unit,
    private val showNowPlayingDelegate: MutableState<Boolean>,
    private val openLibraryWithFavoritesDelegate: MutableState<Boolean>,
    private val openLibraryWithPlaylistIdDelegate: MutableState<Int?>,
    private val openLibraryWithGenreDelegate: MutableState<String?>,
    private val openLibraryWithMoodDelegate: MutableState<String?>,
    private val openLibraryWithTagDelegate: MutableState<String?>,
    private val selectedTabDelegate: MutableState<com.bradatro.musicapp.BottomTab>
) : @Composable (ColumnScope) -> Unit {
    /**
     * A composable invoke lets an instance be passed wherever a ColumnScope content lambda is
     * expected; the scope itself is not used.
     */
    @Composable
    override fun invoke(scope: ColumnScope) {
        // let does not skip null, so a null current track still reaches NowPlayingContent, and
        // ToggleFavoriteCurrentAction then does nothing on tap. sessionActionsEnabled is true only
        // while a jam session exists, and the mute toggle negates appState.playbackMuted from the
        // instance it was built with.
        currentTrack.let { track ->
                        com.bradatro.musicapp.NowPlayingContent(
                            currentTrack = track,
                            queueTracks = baseTracks,
                            nextTrack = nextTrack,
                            isPlaying = sharedPlayerState.isPlaying,
                            playerState = sharedPlayerState,
                            mediaController = mediaController,
                            videoMode = appState.videoMode,
                            sessionActionsEnabled = appState.jam.session != null,
                            playbackMuted = appState.playbackMuted,
                            onToggleVideoMode = onToggleVideoMode,
                            onToggleMute = TogglePlaybackMutedAction(
                                onSetPlaybackMuted = onSetPlaybackMuted,
                                appState = appState
                            ),
                            onPlayPause = onTogglePlay,
                            onPrevious = onPrev,
                            onNext = onNext,
                            onSeek = onSeek,
                            onShuffle = onShuffle,
                            onLoop = onRepeat,
                            onToggleFavorite = ToggleFavoriteCurrentAction(
                                currentTrack = currentTrack,
                                onToggleFavorite = onToggleFavorite
                            ),
                            // Kept across recompositions; only captures the state holders
                            onOpenLibraryWithTag = remember {
                                // remember has no keys, so the action built on first composition
                                // is reused for as long as this call site stays in composition.
                                OpenLibraryWithTagAction(
                                    showNowPlayingDelegate = showNowPlayingDelegate,
                                    openLibraryWithFavoritesDelegate = openLibraryWithFavoritesDelegate,
                                    openLibraryWithPlaylistIdDelegate = openLibraryWithPlaylistIdDelegate,
                                    openLibraryWithGenreDelegate = openLibraryWithGenreDelegate,
                                    openLibraryWithMoodDelegate = openLibraryWithMoodDelegate,
                                    openLibraryWithTagDelegate = openLibraryWithTagDelegate,
                                    selectedTabDelegate = selectedTabDelegate
                                )
                            },
                            modifier = Modifier
                                .navigationBarsPadding()
                                .verticalScroll(rememberScrollState())
                                .padding(bottom = 12.dp)
                        )
                    }
    }
}
