/*
 * UI test through the app screens that starts a second stub server in a temporary directory,
 * changes the server address in Settings and logs in there. The second server is stopped and its
 * directory deleted in finally, so a failed step leaves nothing running. The two loginCount checks
 * show that the first login reached the original stub and the second reached only the new server.
 */
package com.bradatro.musicapp

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.bradatro.musicapp.stubs.MusicServerStub
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

// Switch to another server from Settings. 320dp wide: typing in a dialog wider than that never idles (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp")
class ServerSwitchTest : AppScreenTest() {

    @Test
    fun switchesToAnotherServerAndLogsInThere() {
        val dir = Files.createTempDirectory("stub2").toFile()
        val other = MusicServerStub.start(File(dir, "data"))
        try {
            login()
            settings("Server")
            clickTag("settings_server_change")
            waitFor("server_switcher_input")
            compose.onNodeWithTag("server_switcher_input").performTextReplacement(other.baseUrl)
            compose.onNodeWithTag("server_switcher_apply").performClick()
            waitFor("login_screen")
            compose.onNodeWithTag("login_password").performTextReplacement("ana12345")
            clickTag("login_button")
            waitFor("tab_Home")
            assertEquals(1, other.loginCount)
            assertEquals(1, stub.loginCount)
        } finally { other.stop(); dir.deleteRecursively() }
    }
}
