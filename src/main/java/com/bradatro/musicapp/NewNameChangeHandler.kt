package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class NewNameChangeHandler(private val newName: MutableState<String>) :
    Lambda<Unit>(1),
    (String) -> Unit {
    /**
     * Stores text as typed, untrimmed; CreatePlaylistAction trims it later.
     */
    override fun invoke(it: String) {
        newName.value = it
    }
}
