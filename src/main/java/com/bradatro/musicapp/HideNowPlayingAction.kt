/*
 * Hides the now-playing view by setting its shared visibility flag to false; repeated calls change
 * nothing.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

class HideNowPlayingAction(
    private val showNowPlayingDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNowPlayingDelegate.value = false
    }
}
