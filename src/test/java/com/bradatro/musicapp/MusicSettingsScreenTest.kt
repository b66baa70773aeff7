/*
 * Exercises the Settings tab as the admin and as a regular account, checking each UI action
 * against state held by the stub: its users, the extra store of signup requests, SMTP settings,
 * outbox and Codex control, its update config and its APK file. openAdmin logs in as admin and
 * walks Settings, Admin and one hub destination, waiting for each tag before clicking it.
 * WhatsNewTest in the same file seeds shared preferences in beforeLaunch, so the stored last-seen
 * version is older than the running build when the activity starts.
 */
package com.bradatro.musicapp

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.bradatro.musicapp.stubs.MusicServerStub.Companion.str
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Settings tab's jobs through MainActivity: the admin hub (accounts, requests, email, Codex, downloads) and the update. */
class MusicSettingsScreenTest : AppScreenTest() {
    /**
     * Polls for up to 10 seconds; used where the stub's state, not the screen, shows that a click
     * took effect.
     */
    private fun until(what: () -> Boolean) = compose.waitUntil(10_000) { what() }
    /**
     * Returns null when the stub has no such user, which the signup test relies on to show that a
     * rejection created no account.
     */
    private fun user(name: String) = stub.users.firstOrNull { it.username == name }

    private fun openAdmin(destination: String) {
        login("admin", "admin123")
        compose.onNodeWithTag("tab_Settings").performClick()
        waitFor("settings_tab_Admin"); clickTag("settings_tab_Admin")
        waitFor("settings_admin_$destination"); clickTag("settings_admin_$destination")
    }

    @Test
    fun adminFindsUserMakesAdminAndRemovesMusicAccess() {
        openAdmin("Accounts")
        waitFor("admin_user_ana")
        // A partial address in different case must still keep the matching user's row while the
        // admin row is filtered out.
        compose.onNodeWithTag("admin_server_accounts_search").performTextReplacement("ANA@mail")
        compose.onNodeWithTag("admin_user_admin").assertDoesNotExist()
        clickTag("admin_user_music_ana")
        // Each toggle is checked first in the stub's user record, then through the message shown
        // on screen.
        until { user("ana")?.musicAccess == false }
        waitForText("Acceso a MSO Music retirado.")
        clickTag("admin_user_admin_ana")
        until { user("ana")?.isAdmin == true }
        waitForText("Ahora es administrador.")
    }

    @Test
    fun signupRequestApprovedAndOneRejected() {
        // Two signup requests are posted straight to the stub over HTTP before the admin logs in,
        // so the requests list holds both when it first loads; each response is closed unread.
        listOf("eva", "leo").forEach { name ->
            val body = """{"username":"$name","email":"$name@mail.example","password":"secret1","password2":"secret1",
                "display_name":"","request_music_access":true,"server_url":"${stub.baseUrl}"}""".toRequestBody("application/json".toMediaType())
            OkHttpClient().newCall(Request.Builder().url("${stub.baseUrl}/auth/api/signup-request").post(body).build()).execute().close()
        }
        openAdmin("Requests")
        waitFor("signup_approve_eva")
        clickTag("signup_approve_eva")
        // Approval must create the user in the stub; the rejection below must not.
        until { user("eva") != null }
        waitForText("Acceso aprobado para eva.")
        clickTag("signup_reject_leo")
        // Rejection needs a second confirmation, unlike approval.
        compose.onNodeWithTag("signup_reject_confirm").performClick()
        until { stub.extra.signups.any { it["username"] == "leo" && it["status"] == "rejected" } }
        assertEquals(null, user("leo"))
        // With one request approved and one rejected, none is pending, so the empty-state tag
        // appears.
        waitFor("settings_signup_requests_empty")
    }

    @Test
    fun smtpSavedReadBackWithoutPasswordAndTested() {
        openAdmin("Email")
        // Waiting for the stored address means the form is edited only after the saved settings
        // have arrived.
        waitForText("admin@mail.example") // the notification address the server holds
        compose.onNodeWithTag("settings_smtp_host").performTextReplacement("smtp.mail.example")
        compose.onNodeWithTag("settings_smtp_username").performTextReplacement("mailer")
        compose.onNodeWithTag("settings_smtp_from").performTextReplacement("music@mail.example")
        compose.onNodeWithTag("settings_smtp_password").performTextReplacement("app-secret")
        clickTag("settings_smtp_save")
        waitForText("Configuración de correo guardada.")
        // The password reaches the stub exactly as typed.
        assertEquals("app-secret", stub.extra.smtp["password"])
        // Read back: the form shows the host, never the password, and asks for a new one as optional.
        compose.onNodeWithTag("settings_smtp_host").assertTextContains("smtp.mail.example")
        compose.onNodeWithText("Nueva app password (opcional)").assertExists()
        // The field's editable text must equal an empty AnnotatedString, so the saved password is
        // not loaded back into the form.
        compose.onNodeWithTag("settings_smtp_password").assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
        clickTag("settings_smtp_test")
        // The test mail goes to the notification address shown at the start, not to the sender
        // address typed above.
        until { stub.extra.outbox.any { it["subject"] == "Correo de prueba" && it["to"] == "admin@mail.example" } }
        waitForText("Correo de prueba enviado a admin@mail.example")
    }

    @Test
    fun codexSupervisorToggledAndRunOpened() {
        openAdmin("Codex")
        // The run row's tag embeds the run id; waiting for it makes sure the Codex screen has
        // loaded before the switch is toggled.
        waitFor("codex_run_20250101T100000Z")
        clickTag("codex_supervisor_switch")
        until { stub.extra.codexControl["enabled"] == false }
        waitForText("Supervisor en pausa")
        clickTag("codex_run_20250101T100000Z")
        waitForText("run 20250101T100000Z ok")
    }

    @Test
    fun adminSeesEveryUsersDownloads() {
        val ana = user("ana")!!
        // A download job for the regular account is started directly on the stub, so the admin's
        // list can show it only if it covers other users' jobs.
        stub.extra.startJob(ana, stub.extra.web.first { it.str("id") == "w3" }, null, "android")
        openAdmin("Downloads")
        waitForText("Despacito")
        waitForText("ana · Luis Fonsi")
    }

    @Test
    fun updateFoundDownloadedAndRefusedOnHashMismatch() {
        // The same preferences file the app writes, read here to check what dismissing the update
        // records.
        val prefs = compose.activity.getSharedPreferences("music_theme_preferences", Context.MODE_PRIVATE)
        @Suppress("UNCHECKED_CAST")
        (stub.config["update"] as MutableMap<String, Any?>).putAll(mapOf("version_code" to 105L, "version_name" to "2.9.0"))
        login()
        settings("Application")
        compose.onNodeWithTag("settings_tab_selector").assertDoesNotExist() // no admin hub for ana
        clickTag("settings_update_check")
        waitFor("startup_update_dialog"); compose.onNodeWithTag("startup_update_dismiss").performClick()
        // Dismissing stores the offered version code, so the same update is not offered again at
        // startup.
        assertEquals(105L, prefs.getLong("dismissed_update_version_code", 0L))
        val apk = stub.apkFile()
        // Adding one to every byte keeps the file size but changes the content, so only a hash
        // check can reject it.
        apk.writeBytes(apk.readBytes().map { (it + 1).toByte() }.toByteArray()) // same size, other bytes
        clickTag("settings_update_install")
        waitForText("apk_hash_mismatch")
        // After the mismatch, no .apk file may remain in the cache's apk folder and the update
        // dialog must stay closed.
        assertTrue(java.io.File(compose.activity.cacheDir, "apk").listFiles().orEmpty().none { it.name.endsWith(".apk") })
        compose.onAllNodes(hasTestTag("startup_update_dialog")).fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
    }
}

/** What's new: a build seen before this one shows its highlights once, until dismissed. */
class WhatsNewTest : AppScreenTest() {
    /**
     * A getter, so each use fetches the preferences again; it is read both before the activity
     * exists and after.
     */
    private val prefs get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("music_theme_preferences", Context.MODE_PRIVATE)

    /**
     * Runs before the activity launches; a last-seen code of 103 makes the running build look
     * freshly updated.
     */
    override fun beforeLaunch() { prefs.edit().putLong("last_seen_version_code", 103L).commit() }

    @Test
    fun whatsNewShownAfterAnUpdateUntilDismissed() {
        waitFor("whats_new_dialog"); compose.onNodeWithTag("whats_new_dismiss").performClick()
        // Dismissing records the running build's code, 104, as last seen.
        assertEquals(104L, prefs.getLong("last_seen_version_code", 0L))
    }
}
