/*
 * Creates a new MutableState holding false on each call; separate calls never share state.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object QueueSaveDialogState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
