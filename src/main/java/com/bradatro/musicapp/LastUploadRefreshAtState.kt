/*
 * Creates a new observable Compose Long state that starts at 0 each time it is invoked.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object LastUploadRefreshAtState : Function0<MutableState<Long>> {
    override fun invoke(): MutableState<Long> {
        return mutableStateOf(0L)
    }
}
