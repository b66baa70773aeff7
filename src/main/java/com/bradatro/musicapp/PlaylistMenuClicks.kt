/*
 * Click handlers built as function objects over shared Compose state. The two playlist-menu
 * handlers clear or set the selected playlist id and then collapse the menu. The rename and delete
 * handlers collapse the menu first and then run their callback.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicPlaylist

/** "Todas las canciones": no playlist filter; closes the menu. */
internal class PlaylistMenuDismiss(
    private val selectedPlaylistId: MutableState<Int?>,
    private val menuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedPlaylistId.value = null
        menuExpanded.value = false
    }
}

/**
 * Filters by this playlist's id, replacing any earlier selection, then closes the menu.
 */
internal class PlaylistItemClick(
    private val playlist: MusicPlaylist,
    private val selectedPlaylistId: MutableState<Int?>,
    private val menuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedPlaylistId.value = playlist.id
        menuExpanded.value = false
    }
}

/** Row menu entries (PlaylistRowMenuItems): close the menu, then act. */
internal class RenameMenuItemClick(
    private val onRename: () -> Unit,
    private val menuExpanded: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The menu is already collapsed when onRename runs, even if that callback throws.
     */
    override fun invoke() {
        menuExpanded.value = false
        onRename()
    }
}

internal class DeleteMenuItemClick(
    private val onDelete: () -> Unit,
    private val menuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        onDelete()
    }
}
