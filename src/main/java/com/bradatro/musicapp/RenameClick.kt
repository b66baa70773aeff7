/*
 * Click handler that, when invoked, writes its playlist into the shared renameTarget state, so any
 * composable reading that state recomposes.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicPlaylist

@Suppress("FunctionName")
internal class RenameClick(
    private val selectedOwn: MusicPlaylist,
    private val renameTarget: MutableState<MusicPlaylist?>
) : () -> Unit {
    override fun invoke() {
        renameTarget.value = selectedOwn
    }
}
