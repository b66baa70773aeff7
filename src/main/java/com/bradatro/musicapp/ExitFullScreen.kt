/*
 * Leaves full screen by setting the shared flag back to false.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

private class ExitFullScreen(
    private val fullScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        fullScreen.value = false
    }
}
