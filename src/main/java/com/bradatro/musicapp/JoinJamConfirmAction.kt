/*
 * Confirms the join-jam dialog by hiding it, then passing the stored code as is to the join
 * callback, untrimmed unlike the create path.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class JoinJamConfirmAction(
    private val onJoinJam: (String) -> Unit,
    private val showJoinDialog: MutableState<Boolean>,
    private val jamCode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showJoinDialog.value = false
        onJoinJam(jamCode.value)
    }

}
