/*
 * Confirms the create-jam dialog by hiding it first, then passing the entered name, with
 * surrounding whitespace trimmed, to the creation callback.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class CreateJamConfirmAction(
    private val onCreateJam: (String) -> Unit,
    private val showCreateDialog: MutableState<Boolean>,
    private val jamName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showCreateDialog.value = false
        onCreateJam(jamName.value.trim())
    }

}
