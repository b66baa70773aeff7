/*
 * Logs the requested offline override as a network event, then applies it through the view model.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.bugreport.BugReportLog

internal class OfflineOverrideAction(
    private val viewModel: AppViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        BugReportLog.event(
            "network",
            "offline_override",
            mapOf("enabled" to enabled.toString())
        )
        viewModel.setOfflineOverride(enabled)
    }
}
