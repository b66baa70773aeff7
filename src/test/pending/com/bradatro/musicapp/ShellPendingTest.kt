package com.bradatro.musicapp
// Parked: written against MainActivity, but under Robolectric (1) typing into a text field of a dialog window
// (the signup Dialog, the server switcher's AlertDialog) never lets Compose go idle (AppNotIdleException at the
// first input), and (2) after a track plays, ActivityScenario.close() waits for ever for DESTROYED. They move to
// src/test/java (into ShellTest) once those two are solved.

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.platform.app.InstrumentationRegistry
import com.bradatro.musicapp.stubs.MusicServerStub
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test

class ShellPendingTest : AppScreenTest() {
    private fun click(tag: String) = compose.onNodeWithTag(tag, useUnmergedTree = true).performScrollTo().performClick()
    private fun settings(destination: String) {
        compose.onNodeWithTag("tab_Settings").performClick()
        waitFor("settings_general_$destination"); click("settings_general_$destination")
    }
    @Test
    fun requestsAnAccountAndABlankFieldIsRefused() {
        compose.onNodeWithTag("login_show_connection").performClick()
        compose.onNodeWithTag("login_base_url").performTextReplacement(stub.baseUrl)
        click("login_signup_button")
        mapOf("signup_display_name" to "Eva", "signup_email" to "eva@mail.example", "signup_password" to "secret1", "signup_password2" to "secret1")
            .forEach { (tag, text) -> compose.onNodeWithTag(tag).performScrollTo().performTextInput(text) }
        compose.onNodeWithTag("signup_submit").performScrollTo().assertIsNotEnabled() // the username is blank
        compose.onNodeWithTag("signup_username").performScrollTo().performTextInput("eva")
        compose.onNodeWithTag("signup_submit").performScrollTo().assertIsEnabled().performClick()
        waitFor("signup_success")
        assertEquals("pending", stub.extra.signups.single { it["username"] == "eva" }["status"])
    }

    @Test
    fun switchesToAnotherServerAndLogsInThere() {
        val dir = Files.createTempDirectory("stub2").toFile()
        val other = MusicServerStub.start(File(dir, "data"))
        try {
            login()
            settings("Server")
            click("settings_server_change")
            compose.onNodeWithTag("server_switcher_input").performTextReplacement(other.baseUrl)
            compose.onNodeWithTag("server_switcher_apply").performClick()
            waitFor("login_screen")
            compose.onNodeWithTag("login_password").performTextReplacement("ana12345")
            click("login_button")
            waitFor("tab_Home")
            assertEquals(1, other.loginCount)
            assertEquals(1, stub.loginCount)
        } finally { other.stop(); dir.deleteRecursively() }
    }

    @Test
    fun deepLinkOpensTrack() {
        login()
        val link = "mso-music://track?server=${Uri.encode(stub.baseUrl)}&scope=public&path=${Uri.encode("Rock/Queen - Under Pressure.wav")}"
        compose.runOnUiThread {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Under Pressure", substring = true) and hasAnyAncestor(hasTestTag("mini_player")), useUnmergedTree = true)
                .fetchSemanticsNodes().isNotEmpty()
        }
    }
}
