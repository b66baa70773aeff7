/*
 * Builds playlist-creation callbacks: one function forwards a name to the view model, and the
 * class trims the current state text before creating, then signals completion.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal fun CreatePlaylistAction(
    vm: AppViewModel,
): (String) -> Unit = { p1: String -> vm.createPlaylist(p1) }

internal class CreatePlaylistAction(
    private val onCreatePlaylist: (String) -> Unit,
    private val onComplete: () -> Unit,
    private val newName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // onComplete runs after the create call whatever the trimmed name is, even an empty one.
        onCreatePlaylist(newName.value.trim()); onComplete()
    }
}
