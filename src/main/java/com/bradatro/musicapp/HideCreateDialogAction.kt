/*
 * Dismisses the create-jam dialog by setting its shared visibility flag to false.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class HideCreateDialogAction(
    private val showCreateDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCreateDialog.value = false
    }

}
