/*
 * Writes each toggle value into the shared includeVideo state, replacing its previous value.
 */
package com.bradatro.musicapp.bugreport

import androidx.compose.runtime.MutableState

internal class FinishDialogVideoToggle(private val includeVideo: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        includeVideo.value = checked
    }
}
