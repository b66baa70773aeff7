/*
 * Click handler that sets the shared showCreateDialog state to true; it never resets it.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class OpenCreateDialogClick(private val showCreateDialog: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showCreateDialog.value = true
    }
}
