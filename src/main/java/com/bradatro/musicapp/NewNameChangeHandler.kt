/*
 * Change handler that writes each new text value into the shared name state.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class NewNameChangeHandler(private val newName: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        newName.value = it
    }
}
