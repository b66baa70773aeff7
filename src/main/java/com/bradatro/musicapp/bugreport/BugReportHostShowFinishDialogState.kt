/*
 * Invoking this object returns a new Compose MutableState<Boolean> starting at false on every
 * call.
 */
package com.bradatro.musicapp.bugreport

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object BugReportHostShowFinishDialogState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
