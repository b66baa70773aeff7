/*
 * Opens the actions menu by setting the shared expanded state to true.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

private class ExpandActionsMenu(
    private val actionsExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        actionsExpanded.value = true
    }
}
