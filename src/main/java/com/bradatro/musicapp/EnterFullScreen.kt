/*
 * Switches to full screen by setting the shared flag to true.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

private class EnterFullScreen(
    private val fullScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        fullScreen.value = true
    }
}
