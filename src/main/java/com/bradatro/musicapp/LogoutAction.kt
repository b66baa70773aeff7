/*
 * Logs the user out after tearing down bug report state: a recording in any status other than Idle
 * is stopped through the service, and the stored session is discarded before the view model logout
 * runs.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.bugreport.BugRecordingController
import com.bradatro.musicapp.bugreport.BugRecordingService
import com.bradatro.musicapp.bugreport.BugRecordingStatus
import com.bradatro.musicapp.bugreport.BugReportSessionStore

internal class LogoutAction(
    private val activity: MainActivity,
    private val viewModel: AppViewModel
) : () -> Unit {
    override fun invoke() {
        if (BugRecordingController.state.value.status != BugRecordingStatus.Idle) {
            BugRecordingService.stop(activity, true)
        }
        BugReportSessionStore.discard(activity)
        viewModel.logout()
    }
}
