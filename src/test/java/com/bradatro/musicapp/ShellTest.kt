package com.bradatro.musicapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasAnyAncestor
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
import org.junit.Assert.assertTrue
import org.junit.Test

/** The shell's jobs through MainActivity: login, account request, server, offline, sync, logout, theme, deep links. */
class ShellTest : AppScreenTest() {
    @get:org.junit.Rule val watch = object : org.junit.rules.TestWatcher() {
        override fun starting(d: org.junit.runner.Description) = System.err.println("XX START ${d.methodName}")
        override fun failed(e: Throwable, d: org.junit.runner.Description) = System.err.println("XX FAIL ${d.methodName}: $e " +
            e.stackTrace.filter { "ShellTest" in it.className || "bradatro" in it.className }.take(6).joinToString(" | "))
    }
    private fun click(tag: String) = compose.onNodeWithTag(tag, useUnmergedTree = true).performScrollTo().performClick()
    private fun settings(destination: String) {
        compose.onNodeWithTag("tab_Settings").performClick()
        waitFor("settings_general_$destination"); click("settings_general_$destination")
    }
    private fun gone(tag: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isEmpty() }

    @Test
    fun wrongPasswordIsRefusedThenTheRightOneLogsIn() {
        compose.onNodeWithTag("login_show_connection").performClick()
        compose.onNodeWithTag("login_base_url").performTextReplacement(stub.baseUrl)
        compose.onNodeWithTag("login_username").performTextReplacement("ana")
        compose.onNodeWithTag("login_password").performTextReplacement("wrong")
        click("login_button")
        waitFor("login_error")
        compose.onNodeWithTag("login_error").assertTextContains("Credenciales invalidas")
        compose.onNodeWithTag("login_password").performTextReplacement("ana12345")
        click("login_button")
        waitFor("tab_Home")
        compose.onNodeWithTag("tab_Library").performClick()
        waitForText("La Bamba")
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
    fun goesOfflineAndReconnects() {
        login()
        settings("Library")
        click("settings_offline_switch")
        compose.onNodeWithTag("tab_Library").performClick()
        waitFor("offline_banner")
        click("offline_reconnect")
        gone("offline_banner")
        compose.waitUntil(10_000) { stub.loginCount == 2 }
    }

    @Test
    fun catalogSyncsOnRefresh() {
        login()
        stub.addTrack("public", "Nuevo/Fresh - Sync Song.wav", "Sync Song", "Fresh")
        settings("Library")
        click("settings_library_refresh")
        compose.onNodeWithTag("tab_Library").performClick()
        compose.onNodeWithTag("library_search_field").performTextReplacement("Sync")
        waitForText("Sync Song")
    }

    @Test
    fun logsOut() {
        login()
        settings("Account")
        click("settings_logout")
        waitFor("login_screen")
        compose.onNodeWithTag("login_username").assertTextContains("ana")
    }

    @Test
    fun themeChangePersists() {
        login()
        settings("Appearance")
        click("theme_preset_basic_white")
        val prefs = compose.activity.getSharedPreferences("music_theme_preferences", Context.MODE_PRIVATE)
        compose.waitUntil { prefs.getString(THEME_KEY, null) == "basic_white" }
        val window = compose.activity.window
        assertTrue(androidx.core.view.WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars)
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
        compose.onNode(androidx.compose.ui.test.hasContentDescription("Pausar") and hasAnyAncestor(hasTestTag("mini_player"))).performClick()
    }
}
