/*
 * Click handler that first hides the server switcher and then hands the already normalized base
 * URL to the switch callback.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class ApplyServerSwitch(
    private val onSwitchServer: (String) -> Unit,
    private val normalizedBase: String,
    private val showServerSwitcher: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        MusicHomeScreenState.setShowServerSwitcher(showServerSwitcher, false)
        onSwitchServer(normalizedBase)
    }
}
