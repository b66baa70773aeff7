/*
 * Writes each toggle value into the shared includeScreenshot state, replacing whatever it held
 * before.
 */
package com.bradatro.musicapp.bugreport

import androidx.compose.runtime.MutableState

internal class FinishDialogScreenshotToggle(private val includeScreenshot: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        includeScreenshot.value = checked
    }
}
