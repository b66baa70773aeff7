/*
 * Action that sets the hidden-tracks-manager flag to true; repeated calls leave it true.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class OpenHiddenTracksManager(
    private val showHiddenTracksManager: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showHiddenTracksManager.value = true
    }
}
