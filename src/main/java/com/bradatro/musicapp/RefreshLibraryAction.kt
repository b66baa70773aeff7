/*
 * Logs a library refresh action for bug reports, then reloads the tracks through the view model.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.bugreport.BugReportLog

internal class RefreshLibraryAction(
    private val viewModel: AppViewModel
) : () -> Unit {
    override fun invoke() {
        BugReportLog.event("action", "library_refresh")
        viewModel.refreshTracks()
    }
}
