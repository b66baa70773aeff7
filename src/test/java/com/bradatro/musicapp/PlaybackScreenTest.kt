package com.bradatro.musicapp

import android.content.ComponentName
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.test.core.app.ApplicationProvider
import com.bradatro.musicapp.player.PlaybackService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Issue 6 through MainActivity: a real ExoPlayer in PlaybackService streams the stand-in's WAV over
// OkHttp; the host's speaker (RealTimeAudioTrack) plays it on Robolectric's clock.
@Config(shadows = [RealTimeAudioTrack::class])
class PlaybackScreenTest : AppScreenTest() {
    private val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]
    private val ps get() = vm.playerState.value
    private val long = "public:Largo/Larga.wav"
    private val bamba = "public:Rock/Los Lobos - La Bamba.wav"

    @Before fun longTrack() { stub.addTrack("public", "Largo/Larga.wav", "Larga", "Banda", seconds = 30.0) }

    /** Lets Robolectric's clock run (the player plays on it) until [what] holds. */
    private fun passUntil(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out: $ps ${vm.queueState.value.manual.map { it.title }}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun row(title: String) = hasTestTag("library_track_row") and hasText(title, substring = true)
    private fun menu(title: String, item: String) {
        compose.onNodeWithTag("library_tab").performScrollToNode(row(title))
        compose.onNode(hasTestTag("track_menu") and hasAnyAncestor(row(title))).performClick()
        compose.onNodeWithTag(item).performClick()
    }
    private fun openLibrary() {
        login()
        compose.onNodeWithTag("tab_Library").performClick()
        waitFor("library_track_row")
    }
    private fun playLong() {
        compose.onNodeWithTag("library_tab").performScrollToNode(row("Larga"))
        compose.onNode(row("Larga")).performClick()
        passUntil { ps.isPlaying && ps.mediaId == long && ps.positionMs >= 500 }
    }
    private fun tap(description: String, inside: String) =
        compose.onNode(hasContentDescription(description) and hasAnyAncestor(hasTestTag(inside))).performClick()

    @Test fun playsFromTheLibraryWithTransport() {
        openLibrary()
        menu("La Bamba", "track_menu_queue")
        playLong()
        assertTrue("Largo/Larga.wav" in stub.streamed)
        compose.onNode(hasTestTag("mini_player") and hasText("Larga", substring = true)).assertExists()
        tap("Pausar", "mini_player")
        passUntil { !ps.isPlaying }
        val at = ps.positionMs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
        assertEquals(at.toDouble(), ps.positionMs.toDouble(), 150.0)
        tap("Reproducir", "mini_player")
        passUntil { ps.isPlaying && ps.positionMs > at + 500 }
        tap("Siguiente", "mini_player")
        passUntil { ps.mediaId == bamba && ps.isPlaying }
        tap("Anterior", "mini_player")
        passUntil { ps.mediaId == long && ps.isPlaying }
    }
}
