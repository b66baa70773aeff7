/*
 * Save handler that checks the playlist choice held in shared dialog state. It then either sets a
 * local error message or calls save with the cloud path.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class CloudSaveDialogSaveAction(
    private val onSave: (String, Int?) -> Unit,
    private val cloudPath: String,
    private val localError: MutableState<String?>,
    private val addToPlaylist: MutableState<Boolean>,
    private val selectedPlaylistId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        // Clearing first removes an error left over from an earlier attempt.
        localError.value = null
        val selectedTargetPlaylistId = if (addToPlaylist.value) {
            selectedPlaylistId.value
        } else {
            null
        }
        // Adding to a playlist with none selected sets the error and skips saving. Otherwise save
        // receives the path and the chosen id, or null when no playlist is wanted.
        if (addToPlaylist.value && selectedTargetPlaylistId == null) {
            localError.value = "Selecciona una playlist"
        } else {
            onSave(cloudPath, selectedTargetPlaylistId)
        }
    }
}
