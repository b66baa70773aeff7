/*
 * Records a manual reconnect event for bug reports, then asks the view model to reconnect.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.bugreport.BugReportLog

internal class ManualReconnectAction(
    private val viewModel: AppViewModel
) : () -> Unit {
    override fun invoke() {
        BugReportLog.event("network", "manual_reconnect")
        viewModel.reconnect()
    }
}
