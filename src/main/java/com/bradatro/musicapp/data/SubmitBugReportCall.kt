/*
 * Hands a bug report to the API in one call: the comment, session log, screenshot, an optional
 * video, and the app version and device details.
 */
package com.bradatro.musicapp.data

import java.io.File

internal suspend fun submitBugReportCall(
    api: MusicApi,
    baseUrl: String,
    comment: String,
    sessionLog: String,
    screenshot: File,
    video: File?,
    appVersionName: String,
    appVersionCode: Int,
    device: String,
    sdkInt: Int
): BugReportUploadResult =
    api.submitBugReport(comment, sessionLog, screenshot, video, appVersionName, appVersionCode, device, sdkInt)
