/*
 * Creates a new observable Compose Boolean state that starts false on each invocation, so the
 * dialog begins hidden.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ShowMusicUploadDialogState : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
