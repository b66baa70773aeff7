/*
 * Base for screen tests that launch MainActivity under Robolectric against a MusicServerStub and
 * drive it through Compose test tags. A RuleChain places the host resource outside the compose
 * rule, so the stub, a cleared SessionStore, the bound playback service and the subclass's
 * beforeLaunch are all ready before the activity starts, and teardown runs only after the activity
 * is closed. The helpers build on each other: openLibrary calls login, menu expects the Library
 * list, and passUntil advances the main looper's clock.
 */
package com.bradatro.musicapp

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.bradatro.musicapp.data.SessionStore
import com.bradatro.musicapp.stubs.MusicServerStub
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Screen tests: MainActivity under Robolectric against the server stand-in (stubs/). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppScreenTest {
    /**
     * Set in host.before, so it can be read from beforeLaunch onward; reading it earlier throws.
     */
    lateinit var stub: MusicServerStub
    private val host = object : ExternalResource() {
        lateinit var dir: File
        override fun before() {
            // Each test gets a fresh temp directory; the stub keeps its files in the data
            // subfolder, and after() deletes the whole tree.
            dir = Files.createTempDirectory("stub").toFile()
            stub = MusicServerStub.start(File(dir, "data"))
            SessionStore.clear()
            AppHost.bindPlaybackService()
            // Runs last, once the stub is up, so a subclass can seed stub data before MainActivity
            // is created.
            beforeLaunch()
        }
        // Runs after the compose rule has closed the activity, because the chain unwinds from the
        // inside out.
        override fun after() { AppHost.release(); stub.stop(); dir.deleteRecursively() }
    }
    /** What a test sets up before MainActivity starts. */
    open fun beforeLaunch() {}

    val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    /** Logs in through the login screen, with the stand-in as the server, and waits for the tabs. */
    fun login(user: String = "ana", password: String = "ana12345") {
        waitFor("login_show_connection")
        compose.onNodeWithTag("login_show_connection").performClick()
        compose.onNodeWithTag("login_base_url").performTextReplacement(stub.baseUrl)
        compose.onNodeWithTag("login_username").performTextReplacement(user)
        compose.onNodeWithTag("login_password").performTextReplacement(password)
        compose.onNodeWithTag("login_button").performScrollTo().performClick()
        waitFor("tab_Home")
    }

    fun openLibrary(user: String = "ana", password: String = "ana12345") {
        login(user, password)
        compose.onNodeWithTag("tab_Library").performClick()
        waitFor("library_track_row")
    }

    fun row(title: String) = hasTestTag("library_track_row") and hasText(title, substring = true)

    /** Opens the "more" menu of the row showing [title] and clicks the item tagged [item]. */
    fun menu(title: String, item: String) {
        compose.onNodeWithTag("library_tab").performScrollToNode(row(title))
        // Limiting track_menu to descendants of the matching row picks that row's button out of
        // every row's button.
        compose.onNode(hasTestTag("track_menu") and hasAnyAncestor(row(title))).performClick()
        compose.onNodeWithTag(item).performClick()
    }

    /** Opens the Settings tab's general section [destination]. */
    fun settings(destination: String) {
        compose.onNodeWithTag("tab_Settings").performClick()
        waitFor("settings_general_$destination"); clickTag("settings_general_$destination")
    }

    fun clickTag(tag: String) = compose.onNodeWithTag(tag, useUnmergedTree = true).performScrollTo().performClick()

    /** Lets Robolectric's clock run (the player and delayed work run on it) until [what] holds. */
    fun passUntil(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Advances the paused main looper by 100 ms and runs the tasks due in that span, then
            // sleeps so background threads can progress; the check above stops the loop after 20 s
            // of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    fun waitFor(tag: String, ms: Long = 10_000) = compose.waitUntil(ms) {
        compose.onAllNodes(hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitForText(text: String, ms: Long = 10_000) = compose.waitUntil(ms) {
        compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }
}
