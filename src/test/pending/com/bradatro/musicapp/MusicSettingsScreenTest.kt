package com.bradatro.musicapp
// Moves to src/test/java once AppViewModel and MusicSettingsScreen compile (AppViewModelCore waits for
// player/MusicPlayerController, MusicSettingsLibraryItem for the upload helper's MusicUploadStatusCard).

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.bradatro.musicapp.stubs.Json
import com.bradatro.musicapp.stubs.MusicServerStub
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Settings tab on a real AppViewModel against the server stand-in, driven by its tags and texts. */
@RunWith(RobolectricTestRunner::class)
class MusicSettingsScreenTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var stub: MusicServerStub
    private lateinit var apk: File
    private lateinit var vm: AppViewModel

    @Before
    fun startStub() {
        apk = tmp.newFile("MSO_Music-105.apk").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        val config = File("stubs/music-stub.json").readText().replace(
            "\"update\": {\"version_code\": 2, \"version_name\": \"1.1\"",
            "\"update\": {\"version_code\": 105, \"version_name\": \"2.9.0\", \"apk\": \"${apk.absolutePath}\""
        )
        stub = MusicServerStub(tmp.newFolder("data"), Json.obj(config))
    }

    @After
    fun stopStub() = stub.stop()

    private fun wait(what: () -> Boolean) = compose.waitUntil(20_000) { what() }

    private fun open(username: String, password: String) {
        vm = AppViewModel(ApplicationProvider.getApplicationContext())
        vm.updateBaseUrl(stub.baseUrl); vm.updateUsername(username); vm.updatePassword(password); vm.login()
        compose.setContent {
            val state by vm.state.collectAsState()
            if (state.trackPermissionsHydrated) MusicSettingsScreen(
                state = state, onProfile = {}, onSwitchServer = {}, onRefresh = {}, onToggleOffline = {},
                onCheckUpdate = vm::checkForUpdate, onInstallUpdate = vm::installUpdate, onBackToPlayer = {}, onOpenPlaylists = {},
                onLogout = vm::logout, onLoadSignupRequests = vm::loadPendingSignupRequests, onReviewSignupRequest = vm::reviewSignupRequest,
                onLoadSmtpSettings = vm::loadSmtpSettings, onSaveSmtpSettings = vm::saveSmtpSettings, onSendSmtpTest = vm::testSmtpSettings,
                onLoadCodexDashboard = vm::loadCodexDashboard, onSetCodexSupervisorEnabled = vm::setCodexSupervisorEnabled,
                onLoadCodexRun = vm::loadCodexRun, onLoadDownloadHistory = {}, onRetryDownloadHistory = {}, onDeleteHistoryItem = {},
                onLoadProfiles = vm::loadValidatedUsers, onSetUserAdmin = vm::setUserAdmin, onSetUserMusicAccess = vm::setUserMusicAccess,
                onUpdateMusicUser = vm::updateMusicUser, onDeleteMusicUser = vm::deleteMusicUser,
                selectedTheme = MusicThemePreset.BASIC_BLACK, onThemeSelected = {}, onStartBugReport = {},
            )
        }
        wait { vm.state.value.trackPermissionsHydrated }
    }

    private fun openAdmin(destination: String) {
        open("admin", "admin123")
        compose.onNodeWithTag("settings_tab_Admin").performClick()
        compose.onNodeWithTag("settings_admin_$destination").performScrollTo().performClick()
    }

    private fun click(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performClick()
    private fun user(name: String) = stub.users.firstOrNull { it.username == name }

    @Test
    fun adminFindsUserMakesAdminAndRemovesMusicAccess() {
        openAdmin("Accounts")
        wait { vm.state.value.userAdmin.users.size == 2 }
        compose.onNodeWithTag("admin_server_accounts_search").performTextReplacement("ANA@mail")
        compose.onNodeWithTag("admin_user_admin").assertDoesNotExist()
        click("admin_user_music_ana")
        wait { user("ana")?.musicAccess == false }
        wait { vm.state.value.userAdmin.updatingUserId == null }
        click("admin_user_admin_ana")
        wait { user("ana")?.isAdmin == true }
        compose.onNodeWithText("Ahora es administrador.").assertExists()
    }

    @Test
    fun nonAdminSeesNoAdminHub() {
        open("ana", "ana12345")
        compose.onNodeWithTag("settings_general_hub").assertExists()
        compose.onNodeWithTag("settings_tab_selector").assertDoesNotExist()
        compose.onNodeWithText("Admin Server").assertDoesNotExist()
    }

    @Test
    fun signupRequestApprovedAndOneRejected() {
        listOf("eva", "leo").forEach { name ->
            val body = """{"username":"$name","email":"$name@mail.example","password":"secret1","password2":"secret1",
                "display_name":"","request_music_access":true,"server_url":"${stub.baseUrl}"}""".toRequestBody("application/json".toMediaType())
            OkHttpClient().newCall(Request.Builder().url("${stub.baseUrl}/auth/api/signup-request").post(body).build()).execute().close()
        }
        openAdmin("Requests")
        wait { vm.state.value.signupAdmin.requests.size == 2 }
        click("signup_approve_eva")
        wait { user("eva") != null }
        compose.onNodeWithText("Acceso aprobado para eva.").assertExists()
        click("signup_reject_leo")
        compose.onNodeWithTag("signup_reject_confirm").performClick()
        wait { stub.extra.signups.any { it["username"] == "leo" && it["status"] == "rejected" } }
        assertEquals(null, user("leo"))
        wait { vm.state.value.signupAdmin.requests.isEmpty() }
    }

    @Test
    fun smtpSavedReadBackWithoutPasswordAndTested() {
        openAdmin("Email")
        wait { vm.state.value.smtpSettings != null }
        compose.onNodeWithTag("settings_smtp_host").performTextReplacement("smtp.mail.example")
        compose.onNodeWithTag("settings_smtp_username").performTextReplacement("mailer")
        compose.onNodeWithTag("settings_smtp_from").performTextReplacement("music@mail.example")
        compose.onNodeWithTag("settings_smtp_password").performTextReplacement("app-secret")
        click("settings_smtp_save")
        wait { vm.state.value.smtpMessage == "Configuración de correo guardada." }
        assertEquals("app-secret", stub.extra.smtp["password"])
        vm.loadSmtpSettings()
        wait { vm.state.value.smtpSettings?.passwordConfigured == true && !vm.state.value.smtpLoading }
        assertEquals("smtp.mail.example", vm.state.value.smtpSettings?.host)
        compose.onNodeWithTag("settings_smtp_password").assert(hasText(""))
        compose.onNodeWithText("Nueva app password (opcional)").assertExists()
        click("settings_smtp_test")
        wait { stub.extra.outbox.any { it["subject"] == "Correo de prueba" && it["to"] == "admin@mail.example" } }
        wait { vm.state.value.smtpMessage?.contains("admin@mail.example") == true }
    }

    @Test
    fun codexSupervisorToggledAndRunOpened() {
        openAdmin("Codex")
        wait { vm.state.value.codexAdmin.dashboard.runCount == 1 }
        click("codex_supervisor_switch")
        wait { stub.extra.codexControl["enabled"] == false }
        wait { vm.state.value.codexAdmin.message == "Supervisor en pausa" }
        assertFalse(vm.state.value.codexAdmin.dashboard.control.enabled)
        click("codex_run_20250101T100000Z")
        wait { vm.state.value.codexAdmin.detail != null }
        compose.onNodeWithText("run 20250101T100000Z ok").assertExists()
    }

    @Test
    fun updateFoundDownloadedAndRefusedOnHashMismatch() {
        open("admin", "admin123")
        click("settings_general_Application")
        click("settings_update_check")
        wait { vm.state.value.updateAvailable }
        assertEquals("2.9.0", vm.state.value.updateInfo?.versionName)
        apk.writeBytes(ByteArray(4096) { (it + 1).toByte() }) // same size, other bytes: the hash no longer matches
        click("settings_update_install")
        wait { vm.state.value.updateMessage?.contains("apk_hash_mismatch") == true }
        assertFalse(vm.state.value.updateDownloading)
        assertTrue(File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "apk").listFiles().orEmpty().none { it.name.endsWith(".apk") })
    }
}
