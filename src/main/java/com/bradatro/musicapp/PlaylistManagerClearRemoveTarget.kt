/*
 * Works as a plain `() -> Unit` callback that clears the shared playlist-and-track removal target
 * whenever it is invoked.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack

/** Limpia el destino de borrado de canción. */
class PlaylistManagerClearRemoveTarget(
    private val removeTarget: androidx.compose.runtime.MutableState<Pair<MusicPlaylist, MusicTrack>?>,
) : () -> Unit {
    override fun invoke() {
        // Null means no playlist/track pair is waiting to be removed.
        removeTarget.value = null
    }
}
