/*
 * Compose tests of jams started from the Home tab against MusicServerStub. One test creates a jam
 * and checks that the stub holds it with the code shown on screen. The other joins another user's
 * jam by its code and checks that the app's player follows that user's plays and pauses. The owner
 * is driven through a separate MusicApi client, and the player is read through members of
 * PlaybackScreens.
 */
package com.bradatro.musicapp

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.bradatro.musicapp.data.InMemoryCookieJar
import com.bradatro.musicapp.data.MusicApi
import com.bradatro.musicapp.data.MusicJamPlaybackCommand
import com.bradatro.musicapp.data.login
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

// Issue 12 from Home's card (JamTest covers two phones at the AppViewModel level).
@Config(qualifiers = "w320dp-h891dp") // the jam dialog's text field
class JamScreenTest : AppScreenTest() {
    @Test fun createsAJamFromHomeAndShowsItsCode() {
        login()
        // The jam card sits lower in the lazy Home list, so it is scrolled into composition first.
        compose.onNodeWithTag("home_tab").performScrollToNode(hasTestTag("home_presence_jam"))
        compose.onNodeWithText("Crear Jam").performClick()
        compose.onNodeWithTag("jam_dialog_input").performTextReplacement("Fiesta")
        compose.onNodeWithText("Crear").performClick()
        waitFor("home_jam_code")
        // Read while holding stub.lock; single fails unless exactly one jam exists.
        val jam = synchronized(stub.lock) { stub.extra.jams.single() }
        assertEquals("Fiesta", jam.name)
        compose.onNodeWithTag("home_jam_code").assertTextEquals(jam.code)
    }
}

// Issue 20: the app joins another user's jam by its code (a wrong code first) and its player follows
// what that user plays and pauses through the server.
@Config(qualifiers = "w320dp-h891dp")
class JamMemberScreenTest : PlaybackScreens() {
    private fun join(code: String) {
        compose.onNodeWithText("Unirse con código").performClick()
        compose.onNodeWithTag("jam_dialog_input").performTextReplacement(code)
        compose.onNodeWithText("Unirse").performClick()
    }

    @Test fun joinsAJamByCodeAndItsPlayerFollowsTheOtherUser() {
        // Its own cookie jar keeps the admin session apart from the app's login.
        val admin = MusicApi(stub.baseUrl, OkHttpClient.Builder().cookieJar(InMemoryCookieJar()).build())
        val code = runBlocking { admin.login("admin", "admin123"); admin.createJamSession("Fiesta").code }
        login()
        compose.onNodeWithTag("home_tab").performScrollToNode(hasTestTag("home_presence_jam"))
        join("ZZZZZZ")
        // The wrong code shows up as the server's error code text.
        waitForText("jam_not_found")
        join(code)
        waitFor("home_jam_code")
        runBlocking {
            // Queues only the track whose id equals long, and next starts it.
            admin.updateJamQueue("add", admin.fetchTracks(fullSearch = true).tracks.filter { it.id == long }, "", null)
            admin.updateJamPlayback(MusicJamPlaybackCommand("next"))
        }
        // Reaching at least 500 ms into that track shows it really advanced on the clock that
        // passUntil runs.
        passUntil { ps.isPlaying && ps.mediaId == long && ps.positionMs >= 500 }
        assertTrue("Largo/Larga.wav" in stub.streamed)
        runBlocking { admin.updateJamPlayback(MusicJamPlaybackCommand("pause", positionMs = 1_000L)) }
        passUntil { !ps.isPlaying }
    }
}
