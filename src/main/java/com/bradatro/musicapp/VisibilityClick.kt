/*
 * Click handler that stores its playlist paired with the opposite of its current isPublic flag in
 * visibilityTarget. For example, a public playlist yields (playlist, false).
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicPlaylist

@Suppress("FunctionName")
internal class VisibilityClick(
    private val selectedOwn: MusicPlaylist,
    private val visibilityTarget: MutableState<Pair<MusicPlaylist, Boolean>?>
) : () -> Unit {
    override fun invoke() {
        visibilityTarget.value = selectedOwn to !selectedOwn.isPublic
    }
}
