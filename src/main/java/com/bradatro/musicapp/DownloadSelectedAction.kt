/*
 * Turns a bulk-download callback, plus the selection and playlist state, into a no-argument click
 * action.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

import com.bradatro.musicapp.data.MusicInternetItem

private class DownloadSelectedAction(
    private val onDownloadSelected: (List<MusicInternetItem>, Boolean, String) -> Unit,
    private val selectedItems: List<MusicInternetItem>,
    private val saveAsPlaylist: MutableState<Boolean>,
    private val playlistName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Both states are read when invoked, so later edits are used. The name is normalized
        // before the call.
        onDownloadSelected(selectedItems, saveAsPlaylist.value, normalizeInternetMixName(playlistName.value))
    }
}
