/*
 * Creates a fresh mutable playlist-name state, holding an empty string, on every call.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SaveQueueNewPlaylistName : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
