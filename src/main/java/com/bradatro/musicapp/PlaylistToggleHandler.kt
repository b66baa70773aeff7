/*
 * Passes the given playlist id and the current playlist target track to the toggle callback.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

class PlaylistToggleHandler(
    private val onToggleTrackPlaylist: (Int, com.bradatro.musicapp.data.MusicTrack) -> Unit,
    private val playlistTargetDelegate: MutableState<com.bradatro.musicapp.data.MusicTrack?>
) : (Int) -> Unit {
    override fun invoke(playlistId: Int) {
        // A target must be set before invoking; a null target throws NullPointerException.
        val track = playlistTargetDelegate.value!!
        onToggleTrackPlaylist(playlistId, track)
    }
}
