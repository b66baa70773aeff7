package com.bradatro.musicapp

import java.io.File

/**
 * Screenshot and video may be null; all four values are forwarded unchanged.
 */
internal class BugReportSubmitter(
    private val viewModel: AppViewModel
) : (String, String, File?, File?) -> Unit {
    override fun invoke(
        comment: String,
        log: String,
        screenshot: File?,
        video: File?
    ) {
        viewModel.submitBugReport(comment, log, screenshot, video)
    }
}
