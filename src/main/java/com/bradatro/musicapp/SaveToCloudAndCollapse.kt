/*
 * Runs the save-to-cloud callback first and then the collapse callback, always in that order.
 */
package com.bradatro.musicapp

private class SaveToCloudAndCollapse(
    private val onSaveToCloud: () -> Unit,
    private val collapseActions: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onSaveToCloud()
        collapseActions()
    }
}
