/*
 * Click handler that, when invoked, writes its playlist into the shared deleteTarget state, so any
 * composable reading that state recomposes.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicPlaylist

@Suppress("FunctionName")
internal class DeleteClick(
    private val selectedOwn: MusicPlaylist,
    private val deleteTarget: MutableState<MusicPlaylist?>
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = selectedOwn
    }
}
