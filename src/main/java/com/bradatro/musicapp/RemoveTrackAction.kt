/*
 * Click handler that stores the playlist and track as a pair in removeTarget. It removes nothing
 * itself, and each call overwrites any earlier pair.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack

internal class RemoveTrackAction(
    private val selectedOwn: MusicPlaylist,
    private val track: MusicTrack,
    private val removeTarget: MutableState<Pair<MusicPlaylist, MusicTrack>?>
) : () -> Unit {
    override fun invoke() {
        removeTarget.value = selectedOwn to track
    }
}
