/*
 * Tests the bug-report session with Compose on a bare ComponentActivity: the file lifecycle in
 * BugReportSessionStore, what BugReportHost passes to its submit callback, and whether the
 * include-video choice survives recreation. BugReportSessionStore is reached statically, so each
 * test ends with discard to leave no active session or files for the next one. Submissions are
 * captured through the lambda given to BugReportHost.
 */
package com.bradatro.musicapp.bugreport

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.bradatro.musicapp.BugReportUploadUiState
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BugReportSessionTest {
    /**
     * An empty compose rule; each test builds its own activity and sets the content on it.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun sessionKeepsItsFilesUntilDiscarded() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        BugReportSessionStore.begin(activity)
        val started = BugReportSessionStore.state.value
        assertTrue(started.active && BugReportLog.isActive())
        val shot = BugReportSessionStore.prepareScreenshot(activity)!!
        assertTrue(BugReportSessionStore.state.value.capturingScreenshot)
        // Session files live under cacheDir/bug_reports/session_<startedAtMs>, so a discard can
        // delete the whole folder.
        assertEquals(File(activity.cacheDir, "bug_reports/session_${started.startedAtMs}"), shot.parentFile)
        shot.writeBytes(ByteArray(2048))
        BugReportSessionStore.screenshotReady(shot)
        // 2048 bytes are reported as 2 KB.
        assertEquals("Captura lista (2 KB).", BugReportSessionStore.state.value.message)
        assertEquals(shot, BugReportSessionStore.screenshotFile())

        BugReportSessionStore.discard(activity)
        assertFalse(shot.exists() || shot.parentFile!!.exists())
        assertFalse(BugReportSessionStore.state.value.active || BugReportLog.isActive())
        // Once the session is discarded, prepareScreenshot returns null.
        assertNull(BugReportSessionStore.prepareScreenshot(activity))
    }

    @Test
    fun screenshotThenFinishSendsCutCommentLogAndPng() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The submit callback fills this with comment, log, screenshot and video, in that order.
        var sent: List<Any?>? = null
        activity.setContent {
            BugReportHost(activity, BugReportUploadUiState(), { comment, log, shot, video -> sent = listOf(comment, log, shot, video) }, {})
        }
        BugReportSessionStore.begin(activity)
        // Idles the main looper so the state set by begin reaches the composition before the
        // click.
        shadowOf(Looper.getMainLooper()).idle()
        rule.onNodeWithTag("bug_report_screenshot").performClick()
        // The panel, hidden for the capture, comes back once the screenshot is ready (on a later frame).
        rule.waitUntil(10_000) {
            BugReportSessionStore.state.value.screenshotPath != null && rule.onAllNodesWithTag("bug_report_overlay").fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithTag("bug_report_finish").performClick()
        rule.onNodeWithTag("bug_report_comment").performTextInput("a".repeat(2500))
        rule.onNodeWithTag("bug_report_submit").performClick()
        val (comment, log, shot, video) = sent!!
        // The 2500 typed characters are cut to 2000, and the log records that count at submit.
        assertEquals("a".repeat(2000), comment)
        assertTrue((log as String).contains("finish_requested") && log.contains("submit_confirmed | comment_chars=2000"))
        // A PNG starts with 0x89 'P' 'N' 'G'.
        assertEquals("PNG", String((shot as File).readBytes().copyOfRange(1, 4)))
        // No video was prepared, so the video slot is null.
        assertNull(video)
        BugReportSessionStore.discard(activity)
    }

    @Test
    fun anUncheckedVideoStaysUncheckedWhenTheActivityIsRecreated() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        var sent: List<Any?>? = null
        // Sets the same host on a given activity. It is called before and after recreate so the
        // new activity shows the dialog again.
        val show = { activity: ComponentActivity ->
            activity.setContent { BugReportHost(activity, BugReportUploadUiState(), { c, l, s, v -> sent = listOf(c, l, s, v) }, {}) }
            shadowOf(Looper.getMainLooper()).idle()
        }
        show(controller.get())
        BugReportSessionStore.begin(controller.get())
        // A 4096-byte video is written and marked ready so the finish dialog offers the video
        // checkbox.
        BugReportSessionStore.prepareVideo(controller.get())!!.also { it.writeBytes(ByteArray(4096)); BugReportSessionStore.videoReady(it) }
        shadowOf(Looper.getMainLooper()).idle()
        rule.onNodeWithTag("bug_report_finish").performClick()
        // Finds the checkbox inside the include-video container by its toggleable semantics.
        val videoBox = isToggleable() and hasAnyAncestor(hasTestTag("bug_report_include_video"))
        rule.onNode(videoBox).performSemanticsAction(SemanticsActions.OnClick) // under Robolectric a tap misses the dialog's checkbox
        controller.recreate() // a rotation: the dialog comes back with the saved choice
        show(controller.get())
        rule.onNode(videoBox).assertIsOff()
        rule.onNodeWithTag("bug_report_submit").performClick()
        // The box stayed unchecked after recreation, so the video slot of the submission is null.
        assertNull(sent!![3])
        BugReportSessionStore.discard(controller.get())
    }
}
