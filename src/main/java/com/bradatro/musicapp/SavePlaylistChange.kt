/*
 * Callback that stores a given boolean as the save-as-playlist flag.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

private class SavePlaylistChange(
    private val saveAsPlaylist: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(
        value: Boolean,
    ) {
        saveAsPlaylist.value = value
    }
}
