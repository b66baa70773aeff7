/*
 * Closes the now-playing view on back if it is open; otherwise switches to the Home tab, so each
 * press does one step.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

class BackNavigationHandler(
    private val showNowPlayingDelegate: MutableState<Boolean>,
    private val selectedTabDelegate: MutableState<com.bradatro.musicapp.BottomTab>
) : () -> Unit {
    override fun invoke() {
        if (showNowPlayingDelegate.value) {
            showNowPlayingDelegate.value = false
        } else {
            selectedTabDelegate.value = com.bradatro.musicapp.BottomTab.Home
        }
    }
}
