package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicPlaylist
import kotlin.jvm.internal.Lambda

internal class ClearDeleteTargetAction(private val deleteTarget: MutableState<MusicPlaylist?>) :
    Lambda<Unit>(0),
    () -> Unit {
    /**
     * Clears the pending target without deleting anything, unlike DeletePlaylistAction.
     */
    override fun invoke() {
        deleteTarget.value = null
    }
}
