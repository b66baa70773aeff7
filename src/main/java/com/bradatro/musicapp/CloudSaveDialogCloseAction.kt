/*
 * Close handler that clears the save status before it calls dismiss, always in that order.
 */
package com.bradatro.musicapp

internal class CloudSaveDialogCloseAction(
    private val onClearSaveStatus: () -> Unit,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClearSaveStatus()
        onDismiss()
    }
}
