/*
 * Cancels a pending playlist deletion by clearing the shared delete-target state, so no playlist
 * stays marked.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicPlaylist

internal class CancelDeleteTargetAction(
    private val deleteTargetState: MutableState<MusicPlaylist?>,
) : () -> Unit {

    override fun invoke() {
        deleteTargetState.value = null
    }
}
