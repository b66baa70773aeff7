/*
 * Action that requests the opposite of the current downloaded-only filter.
 */
package com.bradatro.musicapp

internal class ToggleDownloadedAction(
    private val onToggleDownloaded: (Boolean) -> Unit,
    private val state: AppUiState
) : () -> Unit {
    override fun invoke() {
        // onlyDownloaded is read when the action is invoked, not when it is constructed.
        onToggleDownloaded(!state.onlyDownloaded)
    }
}
