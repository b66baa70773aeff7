/*
 * Stores each edited playlist name in shared state, cut to its first 64 characters.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SaveQueueNameChange(
    private val newPlaylistName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        newPlaylistName.value = value.take(64)
    }
}
