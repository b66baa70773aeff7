/*
 * Closes the actions menu by writing false into the shared expanded state it holds.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

private class CollapseActionsMenu(
    private val actionsExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        actionsExpanded.value = false
    }
}
