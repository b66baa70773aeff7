/*
 * Inverts the flag on each call, so repeated clicks alternate between showing and hiding.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class ToggleConnectionSettingsAction(
    private val showConnectionSettings: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showConnectionSettings.value = !showConnectionSettings.value
    }
}
