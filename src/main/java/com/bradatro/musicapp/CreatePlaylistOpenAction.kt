/*
 * Returns a callback that requests the create-playlist UI by setting its flag true.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal fun CreatePlaylistOpenAction(
    showCreatePlaylist: MutableState<Boolean>
) = {
    showCreatePlaylist.value = true
}
