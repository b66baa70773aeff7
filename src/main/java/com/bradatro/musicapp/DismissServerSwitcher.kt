/*
 * Dismiss handler that hides the server switcher with the same single false write the cancel
 * handler performs.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class DismissServerSwitcher(
    private val showServerSwitcher: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        MusicHomeScreenState.setShowServerSwitcher(showServerSwitcher, false)
    }
}
