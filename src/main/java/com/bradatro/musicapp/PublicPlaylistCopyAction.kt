/*
 * Click action that marks a public playlist as the copy target by writing it into the shared
 * copyTarget state.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.PublicMusicPlaylist

internal class PublicPlaylistCopyAction(
    private val selectedPublic: PublicMusicPlaylist,
    private val copyTarget: MutableState<PublicMusicPlaylist?>,
) : () -> Unit {
    override fun invoke() {
        copyTarget.value = selectedPublic
    }
}
