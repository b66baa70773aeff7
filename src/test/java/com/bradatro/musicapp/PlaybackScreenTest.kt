/*
 * Plays the library through AppViewModel's player: each test opens the Library, starts a 30-second
 * track that a @Before adds to the stub, then drives the mini player, the now-playing screen, the
 * queue or a separate MediaController. Results are read from vm.playerState, vm.queueState,
 * SecurePrefs and the stub's records rather than only from the screen. Because playback advances
 * with the looper, checks poll with passUntil on values such as isPlaying, mediaId and positionMs
 * instead of asserting at once. The base class holds the shared track ids, the long-track setup
 * and two helpers.
 */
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
import com.bradatro.musicapp.data.SecurePrefs
import com.bradatro.musicapp.player.PlaybackService
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Issue 6 through MainActivity: a real ExoPlayer in PlaybackService streams the stand-in's WAV over
// OkHttp; the host's speaker (RealTimeAudioTrack) plays it on Robolectric's clock. One class a job:
// a player of an earlier test in the same JVM leaves the next one idle.
@Config(shadows = [RealTimeAudioTrack::class])
abstract class PlaybackScreens : AppScreenTest() {
    /**
     * Fetched from the activity's ViewModelProvider on each read, so it is the instance the
     * screens use.
     */
    val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]
    /**
     * Reads the state flow's current value on every access, so each passUntil check sees the
     * latest state.
     */
    val ps get() = vm.playerState.value
    /**
     * Track ids join scope and path with a colon, the form that mediaId and the queue tags use.
     */
    val long = "public:Largo/Larga.wav"
    val bamba = "public:Rock/Los Lobos - La Bamba.wav"
    val hips = "public:Pop/Shakira - Hips Dont Lie.wav"

    /**
     * Adds a 30-second public track to the stub, long enough to still be playing while each test
     * acts on it.
     */
    @Before fun longTrack() { stub.addTrack("public", "Largo/Larga.wav", "Larga", "Banda", seconds = 30.0) }

    fun playLong() {
        compose.onNodeWithTag("library_tab").performScrollToNode(row("Larga"))
        compose.onNode(row("Larga")).performClick()
        // A position of at least 500 ms shows that audio actually advanced, not only that the play
        // state changed.
        passUntil { ps.isPlaying && ps.mediaId == long && ps.positionMs >= 500 }
    }
    /**
     * Matches the content description only inside the tagged container and in the unmerged tree,
     * so the icon button itself is clicked even when the same description appears in both the mini
     * player and now playing.
     */
    fun tap(description: String, inside: String) =
        compose.onNode(hasContentDescription(description) and hasAnyAncestor(hasTestTag(inside)), useUnmergedTree = true).performClick()
}

class PlaybackScreenTest : PlaybackScreens() {
    @Test fun playsFromTheLibraryWithTransport() {
        openLibrary()
        // Queuing a track before playing the long one gives the next-track button a target.
        menu("La Bamba", "track_menu_queue")
        playLong()
        // The long track's file must have been fetched from the stub.
        assertTrue("Largo/Larga.wav" in stub.streamed)
        compose.onNode(hasTestTag("mini_player") and hasText("Larga", substring = true)).assertExists()
        tap("Pausar", "mini_player")
        passUntil { !ps.isPlaying }
        val at = ps.positionMs
        // Running the main looper 1.5 s while paused must leave the position within 150 ms of
        // where it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
        assertEquals(at.toDouble(), ps.positionMs.toDouble(), 150.0)
        tap("Reproducir", "mini_player")
        // After resuming, the position must pass 500 ms beyond the paused point.
        passUntil { ps.isPlaying && ps.positionMs > at + 500 }
        tap("Siguiente", "mini_player")
        passUntil { ps.mediaId == bamba && ps.isPlaying }
        tap("Anterior", "mini_player")
        // Previous goes back from the queued track to the long one that played before it.
        passUntil { ps.mediaId == long && ps.isPlaying }
    }
}

class NowPlayingTest : PlaybackScreens() {
    @Test fun nowPlayingShowsTheTrackAndItsModes() {
        openLibrary()
        playLong()
        compose.onNodeWithTag("mini_player").performClick()
        waitFor("now_playing")
        compose.onNode(hasText("Banda") and hasAnyAncestor(hasTestTag("now_playing")), useUnmergedTree = true).assertExists()
        tap("Aleatorio", "now_playing")
        passUntil { ps.shuffleEnabled }
        tap("Repetir desactivado", "now_playing")
        passUntil { ps.repeatMode != 0 }
    }
}

class FavouriteTest : PlaybackScreens() {
    @Test fun favouriteFromThePlayer() {
        openLibrary()
        playLong()
        compose.onNodeWithTag("mini_player").performClick()
        compose.onNodeWithTag("now_playing_favorite").performClick()
        // The stub's favourites are read under its lock; an entry is the pair of scope and path.
        passUntil { synchronized(stub.lock) { stub.favoriteOf(stub.users.first { it.username == "ana" }).items.contains("public" to "Largo/Larga.wav") } }
    }
}

@Config(qualifiers = "w320dp-h891dp") // the save dialog's text field
class QueueScreenTest : PlaybackScreens() {
    @Test fun queueReorderRemovePlaySaveAndHistory() {
        openLibrary()
        // Queues three tracks in this order; the drag below then reorders them.
        listOf("La Bamba", "Under Pressure", "Hips Dont Lie").forEach { menu(it, "track_menu_queue") }
        playLong()
        compose.onNodeWithTag("tab_Queue").performClick()
        waitFor("queue_item_$bamba")
        compose.onNode(hasContentDescription("Reordenar") and hasAnyAncestor(hasTestTag("queue_item_$hips")), useUnmergedTree = true).performTouchInput {
            // Press, twenty upward moves of 8 pixels and release drag the last item 160 pixels up,
            // enough to put it first among the three.
            down(center); repeat(20) { moveBy(Offset(0f, -8f)) }; up()
        }
        passUntil { vm.queueState.value.manual.map { it.title } == listOf("Hips Dont Lie", "La Bamba", "Under Pressure") }
        tap("Quitar de la cola", "queue_item_public:Rock/Queen - Under Pressure.wav")
        passUntil { vm.queueState.value.manual.map { it.title } == listOf("Hips Dont Lie", "La Bamba") }
        // The stored queue ids must match the order on screen after the drag and the removal.
        assertEquals(listOf(hips, bamba), SecurePrefs(compose.activity).loadManualQueueTrackIds("ana")) // what the next login loads
        compose.onNodeWithTag("queue_save").performClick()
        compose.onNodeWithTag("queue_save_new_name").performTextReplacement("Mi cola")
        compose.onNodeWithText("Crear lista").performClick()
        // The saved playlist must begin with the currently playing long track, followed by the
        // manual queue in its new order.
        passUntil { synchronized(stub.lock) { stub.playlists.firstOrNull { it.name == "Mi cola" } }?.items?.take(3)?.map { it.second } ==
            listOf("Largo/Larga.wav", "Pop/Shakira - Hips Dont Lie.wav", "Rock/Los Lobos - La Bamba.wav") }
        compose.onNodeWithTag("queue_item_$hips").performClick()
        passUntil { ps.mediaId == hips }
        // Playing a queued track puts the previous long track in history, which must then be
        // reachable by scrolling the queue list.
        passUntil { vm.queueState.value.history.any { it.id == long } }
        compose.onNodeWithTag("queue_list").performScrollToNode(hasTestTag("queue_history_$long"))
    }
}

class MediaSessionTest : PlaybackScreens() {
    @Test fun mediaSessionAnswersAnotherController() {
        openLibrary()
        playLong()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Connects a second controller to PlaybackService's session; the future is polled until
        // done so get() does not block.
        val future = MediaController.Builder(app, SessionToken(app, ComponentName(app, PlaybackService::class.java))).buildAsync()
        passUntil { future.isDone }
        val other = future.get()
        other.pause()
        passUntil { !ps.isPlaying }
        waitFor("mini_player")
        // The mini player's play button reappearing shows that the screen follows a pause issued
        // from outside the app.
        compose.onNode(hasContentDescription("Reproducir") and hasAnyAncestor(hasTestTag("mini_player"))).assertExists()
        other.play()
        passUntil { ps.isPlaying }
        other.release()
    }
}

class TagChipTest : PlaybackScreens() {
    @Test fun aTagInNowPlayingOpensTheLibraryFilteredByIt() {
        openLibrary()
        compose.onNodeWithTag("library_tab").performScrollToNode(row("Hips Dont Lie"))
        compose.onNode(row("Hips Dont Lie")).performClick()
        passUntil { ps.mediaId == hips }
        compose.onNodeWithTag("mini_player").performClick()
        waitFor("now_playing_tag_fiesta")
        compose.onNodeWithTag("now_playing_tag_fiesta").performClick()
        waitFor("library_tab")
        compose.onNodeWithTag("library_tab").performScrollToNode(row("La Bamba")) // fiesta
        // Scrolling to a row that is not in the filtered list throws, so a failed runCatching
        // proves the untagged track is absent.
        assertTrue(runCatching { compose.onNodeWithTag("library_tab").performScrollToNode(row("Under Pressure")) }.isFailure) // epico
    }
}

class VideoModeTest : PlaybackScreens() {
    // The stand-in serves Larga.mp4 as Larga's video; its bytes are Larga's WAV, as Robolectric decodes no video.
    @Test fun videoModeGoesOnWithTheVideoAndBack() {
        File(stub.dataDir, "public/Largo/Larga.wav").copyTo(File(stub.dataDir, "public/Largo/Larga.mp4"))
        openLibrary()
        playLong()
        compose.onNodeWithTag("mini_player").performClick()
        val chip = { label: String -> compose.onNode(hasText(label) and hasAnyAncestor(hasTestTag("now_playing"))).performClick() }
        // Reads the URI of the media item loaded in the controller; it throws if no item or
        // configuration is present.
        val playing = { file: String -> vm.playerController.controllerState.value!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith(file) }
        val at = ps.positionMs
        chip("Vídeo")
        passUntil { playing("Larga.mp4") && "Largo/Larga.mp4" in stub.streamed && ps.isPlaying }
        // Switching to video must keep the playback position rather than restart the track.
        assertTrue(ps.positionMs >= at)
        waitFor("now_playing_video")
        chip("Audio")
        passUntil { playing("Larga.wav") && ps.isPlaying }
    }
}
