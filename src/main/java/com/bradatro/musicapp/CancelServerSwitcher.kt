/*
 * Click handler that hides the server switcher by writing false to its visibility state through
 * the shared state helper.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class CancelServerSwitcher(
    private val showServerSwitcher: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        MusicHomeScreenState.setShowServerSwitcher(showServerSwitcher, false)
    }
}
