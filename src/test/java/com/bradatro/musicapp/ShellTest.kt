/*
 * End-to-end UI tests through MainActivity against the stub server. They use the login, settings,
 * clickTag, waitFor and waitForText helpers inherited from AppScreenTest. Each test drives the
 * screen by test tags and waits on nodes, on the stub's counters or on stored preferences rather
 * than on fixed delays.
 */
package com.bradatro.musicapp

import android.content.Context
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test

/** The shell's jobs through MainActivity: login, offline and reconnect, catalog sync, logout, theme. */
class ShellTest : AppScreenTest() {
    /**
     * Waits up to 10 s until no node carries the tag; it is the counterpart of waitFor.
     */
    private fun gone(tag: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isEmpty() }

    @Test
    fun wrongPasswordIsRefusedThenTheRightOneLogsIn() {
        compose.onNodeWithTag("login_show_connection").performClick()
        compose.onNodeWithTag("login_base_url").performTextReplacement(stub.baseUrl)
        compose.onNodeWithTag("login_username").performTextReplacement("ana")
        compose.onNodeWithTag("login_password").performTextReplacement("wrong")
        clickTag("login_button")
        waitFor("login_error")
        // The refused attempt must keep the login screen up and show this error before the correct
        // password is tried.
        compose.onNodeWithTag("login_error").assertTextContains("Credenciales invalidas")
        compose.onNodeWithTag("login_password").performTextReplacement("ana12345")
        clickTag("login_button")
        waitFor("tab_Home")
    }

    @Test
    fun goesOfflineAndReconnects() {
        login()
        settings("Library")
        clickTag("settings_offline_switch")
        compose.onNodeWithTag("tab_Home").performClick()
        waitFor("offline_banner")
        clickTag("offline_reconnect")
        gone("offline_banner")
        // Reconnecting logs in again, so the stub counts the first login plus this one.
        compose.waitUntil(10_000) { stub.loginCount == 2 }
    }

    @Test
    fun catalogSyncsOnRefresh() {
        login()
        stub.addTrack("public", "Nuevo/Fresh - Sync Song.wav", "Sync Song", "Fresh")
        settings("Library")
        clickTag("settings_library_refresh")
        compose.onNodeWithTag("tab_Library").performClick()
        compose.onNodeWithTag("library_search_field").performTextReplacement("Sync")
        waitForText("Sync Song")
    }

    @Test
    fun logsOut() {
        login()
        settings("Account")
        clickTag("settings_logout")
        waitFor("login_screen")
        // After logout the login screen still holds the previous username.
        compose.onNodeWithTag("login_username").assertTextContains("ana")
    }

    @Test
    fun themeChangePersists() {
        login()
        settings("Appearance")
        clickTag("theme_preset_basic_white")
        val prefs = compose.activity.getSharedPreferences("music_theme_preferences", Context.MODE_PRIVATE)
        // The preset is saved asynchronously, so the test polls the preferences until the key
        // holds the new value.
        compose.waitUntil { prefs.getString(THEME_KEY, null) == "basic_white" }
    }
}
