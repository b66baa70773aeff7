/*
 * Menu callback that first requests the playlists to be loaded and then opens the save-queue
 * dialog by setting its flag.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SaveQueueMenuAction(private val onLoadPlaylists: () -> Unit, private val showSaveQueueDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        onLoadPlaylists()
        showSaveQueueDialog.value = true
    }
}
