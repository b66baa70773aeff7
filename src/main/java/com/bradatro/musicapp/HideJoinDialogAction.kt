/*
 * Dismisses the join-jam dialog by setting its shared visibility flag to false, joining nothing.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class HideJoinDialogAction(
    private val showJoinDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showJoinDialog.value = false
    }

}
