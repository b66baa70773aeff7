/*
 * Sets the playlist target track state to null, ending whatever selection that state drives.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

class ClearPlaylistTargetAction(
    private val playlistTargetDelegate: MutableState<com.bradatro.musicapp.data.MusicTrack?>
) : () -> Unit {
    override fun invoke() {
        playlistTargetDelegate.value = null
    }
}
