package com.bradatro.musicapp

import android.content.SharedPreferences

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback

import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.player.PlayerUiState

/**
 * Supplies the per-index content of a lazy grid of library tracks. The plain sets are fixed at
 * construction; the MutableState fields are read during composition, so changes to them recompose
 * the item.
 */
class LibraryGridItemContent(
    private val items: List<MusicTrack>,
    private val playerState: PlayerUiState,
    private val queuedIds: Set<String>,
    private val downloadedIds: Set<String>,
    private val downloadingIds: Set<String>,
    private val libraryViewMode: LibraryViewMode,
    private val libraryGridSize: LibraryGridSize,
    private val selectedTrackIdsToHide: Set<String>,
    private val isAdmin: Boolean,
    private val deletingTrackId: String?,
    private val hiddenTrackIds: Set<String>,
    private val coverLabelsVisible: MutableState<Boolean>,
    private val selectingTracksToHide: MutableState<Boolean>,
    private val selectedTrackIdState: HiddenLibraryTrackIds,
    private val onPlayTrack: (MusicTrack) -> Unit,
    private val onQueueTrack: (MusicTrack) -> Unit,
    private val onRequestDownload: (MusicTrack) -> Unit,
    private val onAddToPlaylist: (MusicTrack) -> Unit,
    private val onToggleFavorite: (MusicTrack) -> Unit,
    private val metadataEditTarget: MutableState<MusicTrack?>,
    private val onDeleteTrack: (MusicTrack) -> Unit,
    private val libraryUiPrefs: SharedPreferences,
    private val hiddenTrackIdState: HiddenLibraryTrackIds,
    private val haptics: HapticFeedback,
    private val hiddenTrackUndoTargets: MutableState<List<MusicTrack>>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, otherwise this throws, so the grid's item count has to
        // match items.size.
        val track = items[index]
        // Each call builds new action objects bound to this track, so every callback acts on the
        // row's own track.
        SimpleTrackRow(
            track = track,
            isCurrentTrack = track.id == playerState.mediaId,
            isQueued = track.id in queuedIds,
            isDownloaded = track.id in downloadedIds,
            isDownloading = track.id in downloadingIds,
            libraryViewMode = libraryViewMode,
            libraryGridSize = libraryGridSize,
            coverLabelsVisible = coverLabelsVisible.value,
            selectingTracksToHide = selectingTracksToHide.value,
            isSelectedToHide = track.id in selectedTrackIdsToHide,
            onToggleSelectedToHide = ToggleTrackSelectedAction(
                selectedTrackIdState = selectedTrackIdState,
                track = track,
            ),
            onLongPressToHide = LongPressTrackAction(
                selectedTrackIdState = selectedTrackIdState,
                track = track,
                selectingTracksToHide = selectingTracksToHide,
            ),
            onPlay = PlayTrackAction(
                onPlayTrack = onPlayTrack,
                track = track,
            ),
            onQueue = QueueTrackAction(
                onQueueTrack = onQueueTrack,
                track = track,
            ),
            onDownload = RequestDownloadAction(
                onRequestDownload = onRequestDownload,
                track = track,
            ),
            onAddToPlaylist = AddTrackToPlaylistAction(
                onAddToPlaylist = onAddToPlaylist,
                track = track,
            ),
            onToggleFavorite = ToggleFavoriteAction(
                onToggleFavorite = onToggleFavorite,
                track = track,
            ),
            canEdit = canEditTrackMetadata(track),
            onEdit = EditTrackMetadataAction(
                track = track,
                metadataEditTarget = metadataEditTarget,
            ),
            // Only admins may delete, and only tracks that aren't from a remote scope.
            canDelete = isAdmin && !track.scope.startsWith("remote:"),
            isDeleting = deletingTrackId == track.id,
            onDelete = DeleteTrackAction(
                onDeleteTrack = onDeleteTrack,
                track = track,
            ),
            // Tracks that are already hidden get no hide action.
            onHide = if (track.id !in hiddenTrackIds) {
                // Gets the prefs, hidden-id state, haptics and shared undo list it needs to hide
                // this track.
                HideTrackAction(
                    track = track,
                    libraryUiPrefs = libraryUiPrefs,
                    hiddenTrackIdState = hiddenTrackIdState,
                    haptics = haptics,
                    hiddenTrackUndoTargets = hiddenTrackUndoTargets,
                )
            } else {
                null
            },
        )
    }
}
