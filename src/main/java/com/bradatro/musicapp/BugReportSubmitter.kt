package com.bradatro.musicapp

import java.io.File

/**
 * Recording and screenshot may be null; all four values are forwarded unchanged.
 */
internal class BugReportSubmitter(
    private val viewModel: AppViewModel
) : (String, String, File?, File?) -> Unit {
    override fun invoke(
        summary: String,
        description: String,
        recording: File?,
        screenshot: File?
    ) {
        viewModel.submitBugReport(summary, description, recording, screenshot)
    }
}
