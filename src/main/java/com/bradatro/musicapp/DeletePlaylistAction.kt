/*
 * Supplies playlist-deletion callbacks in two stages: one function only records which playlist
 * awaits deletion in a state holder, while the other overloads forward its id to a delete callback
 * and then clear that pending target.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicPlaylist

internal fun DeletePlaylistAction(
    vm: AppViewModel,
): (Int) -> Unit = { p1: Int -> vm.deletePlaylist(p1) }

/**
 * Setting the target starts the deletion step; nothing is deleted here.
 */
internal fun DeletePlaylistAction(
    playlist: MusicPlaylist,
    deleteTarget: MutableState<MusicPlaylist?>
) = {
    deleteTarget.value = playlist
}

internal fun DeletePlaylistAction(
    onDeletePlaylist: (Int) -> Unit,
    target: MusicPlaylist,
    deleteTarget: MutableState<MusicPlaylist?>
): () -> Unit = {
    onDeletePlaylist(target.id); deleteTarget.value = null
}

internal class DeletePlaylistAction(
    private val onDeletePlaylist: (Int) -> Unit,
    private val target: MusicPlaylist,
    private val selectedPlaylistIdState: MutableState<Int?>,
    private val deleteTargetState: MutableState<MusicPlaylist?>,
) : () -> Unit {

    override fun invoke() {
        onDeletePlaylist(target.id)
        // Clearing a matching selection keeps it from pointing at the deleted id; other selections
        // stay unchanged.
        if (selectedPlaylistIdState.value == target.id) {
            selectedPlaylistIdState.value = null
        }
        deleteTargetState.value = null
    }
}
