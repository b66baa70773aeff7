/*
 * Logs a bug-report event carrying only the error's category, and logs nothing when the state has
 * no error.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.bugreport.BugReportLog
import com.bradatro.musicapp.bugreport.bugReportErrorCategory

private fun logAppError(uiState: AppUiState) {
    uiState.error?.let {
        BugReportLog.event("state", "app_error", mapOf("category" to bugReportErrorCategory(it)))
    }
}
