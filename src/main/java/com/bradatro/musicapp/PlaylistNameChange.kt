/*
 * Change handler that stores a playlist name, keeping at most its first 80 characters.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

private class PlaylistNameChange(
    private val playlistName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(
        value: String,
    ) {
        // A 100-character paste is cut to 80 characters.
        playlistName.value = value.take(80)
    }
}
