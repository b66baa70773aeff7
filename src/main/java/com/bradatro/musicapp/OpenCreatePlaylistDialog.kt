/*
 * Action that requests a playlist load first, then sets the flag that shows the create-playlist
 * dialog.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

private class OpenCreatePlaylistDialog(
    private val onLoadPlaylists: () -> Unit,
    private val showCreatePlaylistDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onLoadPlaylists()
        showCreatePlaylistDialog.value = true
    }
}
