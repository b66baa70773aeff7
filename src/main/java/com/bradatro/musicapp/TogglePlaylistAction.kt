/*
 * Click handler that inverts the shared save-as-playlist flag.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

private class TogglePlaylistAction(
    private val saveAsPlaylist: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke(
    ) {
        // Each call reads the current value and writes its opposite.
        saveAsPlaylist.value = !saveAsPlaylist.value
    }
}
