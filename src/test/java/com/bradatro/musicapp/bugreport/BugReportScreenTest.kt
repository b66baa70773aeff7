package com.bradatro.musicapp.bugreport

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.bradatro.musicapp.AppScreenTest
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// Settings' "Reportar un fallo" through MainActivity: a screenshot, a comment, and the stand-in holds the report.
// Wider than 320dp, a dialog with a text field never gets idle under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BugReportScreenTest : AppScreenTest() {
    @Test fun reportWithScreenshotReachesTheServer() {
        login()
        settings("Application")
        waitFor("settings_bug_report_start")
        compose.onNodeWithTag("settings_bug_report_start").performClick()
        waitFor("bug_report_screenshot")
        compose.onNodeWithTag("bug_report_screenshot").performClick()
        compose.waitUntil(10_000) { BugReportSessionStore.state.value.screenshotPath != null }
        waitFor("bug_report_finish") // the panel, hidden for the capture, comes back on a later frame
        compose.onNodeWithTag("bug_report_finish").performClick()
        compose.onNodeWithTag("bug_report_comment").performTextInput("Se corta la música")
        compose.onNodeWithTag("bug_report_submit").performClick()
        waitFor("bug_report_success_close")
        val report = stub.extra.bugReports.single()
        assertEquals("Se corta la música" to "ana", report["comment"] to report["user"])
        assertTrue(report["session_log"].toString().contains("submit_confirmed"))
        val png = File(stub.dataDir, "bug-reports/${report["id"]}/screenshot.png").readBytes()
        assertEquals("PNG", String(png.copyOfRange(1, 4)))
    }
}
