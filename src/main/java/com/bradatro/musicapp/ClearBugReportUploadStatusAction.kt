/*
 * Exposes clearing the bug report upload status as a plain callback.
 */
package com.bradatro.musicapp

internal class ClearBugReportUploadStatusAction(
    private val viewModel: AppViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearBugReportUploadStatus()
    }
}
