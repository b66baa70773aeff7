package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicPlaylist

internal class DeletePlaylistAction(
    private val onDeletePlaylist: (Int) -> Unit,
    private val target: MusicPlaylist,
    private val selectedPlaylistIdState: MutableState<Int?>,
    private val deleteTargetState: MutableState<MusicPlaylist?>,
) : () -> Unit {

    override fun invoke() {
        onDeletePlaylist(target.id)
        // The selection is cleared only when it points at the deleted playlist; other selections
        // stay.
        if (selectedPlaylistIdState.value == target.id) {
            selectedPlaylistIdState.value = null
        }
        // The delete target is always cleared after the delete call.
        deleteTargetState.value = null
    }
}
