/*
 * Provides rename callbacks: the class forwards an id and new name to the view model, while the
 * function only marks a playlist as the pending rename target.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicPlaylist

internal class RenamePlaylistAction(
    private val vm: AppViewModel,
) : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) = vm.renamePlaylist(p1, p2)
}

internal fun RenamePlaylistAction(
    playlist: MusicPlaylist,
    renameTarget: MutableState<MusicPlaylist?>
) = {
    renameTarget.value = playlist
}
