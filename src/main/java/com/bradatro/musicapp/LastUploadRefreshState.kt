/*
 * Creates a new observable Long state, starting at zero, each time it is invoked.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LastUploadRefreshState : () -> MutableState<Long> {

    override fun invoke(): MutableState<Long> = mutableStateOf(0L)
}
