package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicPlaylist
import kotlin.jvm.internal.Lambda

internal class DeletePlaylistAction(
    private val onDeletePlaylist: (Int) -> Unit,
    private val target: MusicPlaylist,
    private val deleteTarget: MutableState<MusicPlaylist?>
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // Deletes the playlist passed at construction, not deleteTarget's current value, then
        // clears it.
        onDeletePlaylist(target.id); deleteTarget.value = null
    }
}
