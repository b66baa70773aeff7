/*
 * Action that clears the shared delete-target state by setting it to null.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicPlaylist

internal class ClearDeleteTargetAction(private val deleteTarget: MutableState<MusicPlaylist?>) :
    () -> Unit {
    override fun invoke() {
        deleteTarget.value = null
    }
}
