/*
 * Wraps the playlist section in the same rounded, translucent card as the contributors section and
 * passes all eight parameters straight to LibraryScreenPlaylistContent. The caller keeps ownership
 * of the load and download callbacks and of the create, selection, folder, rename and delete
 * state.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.MusicPlaylist

@Composable
internal fun LazyItemScope.LibraryScreenPlaylistItem(
    state: AppUiState,
    onLoadPlaylists: () -> Unit,
    showCreatePlaylist: MutableState<Boolean>,
    selectedPlaylistId: MutableState<Int?>,
    onDownloadPlaylist: (MusicPlaylist) -> Unit,
    currentFolder: MutableState<String>,
    renameTarget: MutableState<MusicPlaylist?>,
    deleteTarget: MutableState<MusicPlaylist?>
) {
    Surface(
        shape = RoundedCornerShape(22.dp),
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f),
        tonalElevation = 2.dp
    ) {
        // The rename and delete targets are both MutableState<MusicPlaylist?>, so swapping their
        // positions here would compile without error.
        LibraryScreenPlaylistContent(state, onLoadPlaylists, showCreatePlaylist, selectedPlaylistId, onDownloadPlaylist, currentFolder, renameTarget, deleteTarget)
    }
}
