/*
 * Click handler that sets the shared showJoinDialog state to true; it never resets it.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class OpenJoinDialogClick(private val showJoinDialog: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showJoinDialog.value = true
    }
}
