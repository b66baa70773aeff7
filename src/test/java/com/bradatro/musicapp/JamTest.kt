package com.bradatro.musicapp

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.bradatro.musicapp.data.MusicJamMember
import com.bradatro.musicapp.data.MusicJamPlayback
import com.bradatro.musicapp.data.MusicJamPlaybackCommand
import com.bradatro.musicapp.data.MusicJamSession
import com.bradatro.musicapp.data.StandInTest
import com.bradatro.musicapp.player.JamPlaybackCommandBridge
import com.bradatro.musicapp.player.JamTransportAction
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Issue 12: a jam between two phones (two AppViewModels, each with its own server host so each keeps
// its own session cookie) against the server stand-in, and the jam's rules.
@RunWith(RobolectricTestRunner::class)
class JamTest : StandInTest() {
    private val store = ViewModelStore()

    @After
    fun clearPhones() {
        store.clear()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits while time passes on the phones (their polls run). */
    private fun await(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun phone(key: String, base: String, user: String, password: String): AppViewModel {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // One process holds both phones, so neither binds a media service: each jam is read from its phone's state.
        shadowOf(app).declareActionUnbindable(MediaSessionService.SERVICE_INTERFACE)
        val vm = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(app))[key, AppViewModel::class.java]
        vm.onAppForegrounded() // the app in front: presence heartbeat and the jam poll
        vm.updateBaseUrl(base)
        vm.updateUsername(user)
        vm.updatePassword(password)
        vm.login()
        await { vm.state.value.loggedIn && vm.state.value.tracks.isNotEmpty() }
        return vm
    }

    @Test
    fun jamBetweenTwoPhonesAndPresence() {
        val ana = phone("ana", stub.baseUrl.replace("127.0.0.1", "localhost"), "ana", "ana12345")
        val admin = phone("admin", stub.baseUrl, "admin", "admin123") // in front last: its player's commands reach its jam

        admin.createJam("Fiesta")
        await { admin.state.value.jam.session != null && !admin.state.value.jam.actionInFlight }
        val bamba = admin.state.value.tracks.first { it.title == "La Bamba" }
        admin.toggleQueueTrack(bamba)
        await { admin.state.value.jam.session!!.queue.isNotEmpty() && !admin.state.value.jam.actionInFlight }

        ana.joinJam(admin.state.value.jam.session!!.code)
        await { ana.state.value.jam.session?.queue?.any { it.path == bamba.path } == true }
        assertEquals(listOf("La Bamba"), ana.queueState.value.manual.map { it.title })
        assertFalse(ana.queueState.value.isJamMaster)

        // The master's player commands go to the jam; the member's poll follows them.
        assertTrue(JamPlaybackCommandBridge.dispatch(JamTransportAction.NEXT))
        await { ana.state.value.jam.session!!.playback.let { it.isPlaying && it.path == bamba.path } }
        assertTrue(JamPlaybackCommandBridge.dispatch(JamTransportAction.PAUSE, 1_000L))
        await { !ana.state.value.jam.session!!.playback.isPlaying }

        // Presence: both online; one drops out once its last heartbeat is older than the window.
        ana.refreshPresence()
        admin.refreshPresence()
        await { admin.state.value.presence.users.map { it.username }.toSet() == setOf("admin", "ana") }
        ana.onAppBackgrounded() // no more heartbeats from ana
        await { // a heartbeat already under way may still land: its time is put back each round
            stub.users.first { it.username == "ana" }.lastSeenMs = System.currentTimeMillis() - 91_000L
            admin.refreshPresence()
            admin.state.value.presence.users.map { it.username } == listOf("admin")
        }

        ana.leaveJam()
        await { ana.state.value.jam.session == null && !ana.state.value.jam.actionInFlight }
        await { admin.state.value.jam.session!!.members.map { it.username } == listOf("admin") }
    }

    @Test
    fun jamRules() {
        // Presence and the jam poll in front (2 s in a jam, else 12 s); in the background only a jam, every 6 s.
        assertEquals(CollaborationSyncPolicy(true, true, 2_000L), collaborationSyncPolicy(true, false, true, true))
        assertEquals(CollaborationSyncPolicy(true, true, 12_000L), collaborationSyncPolicy(true, false, true, false))
        assertEquals(CollaborationSyncPolicy(false, true, 6_000L), collaborationSyncPolicy(true, false, false, true))
        assertEquals(CollaborationSyncPolicy(false, false, 0L), collaborationSyncPolicy(true, true, true, true))
        assertEquals(CollaborationSyncPolicy(false, false, 0L), collaborationSyncPolicy(false, false, true, true))

        val s = MusicJamSession("j1", "ABC", ownerUserId = 1, ownerUsername = "admin", revision = 5,
            members = listOf(MusicJamMember(1, "admin"), MusicJamMember(2, "ana")), playback = MusicJamPlayback(revision = 3))
        // A poll from before an action, during one, or rolling the same session back is dropped.
        assertTrue(shouldApplyJamRefresh(1, 1, false, s, s.copy(revision = 6)))
        assertTrue(shouldApplyJamRefresh(1, 1, false, s, s.copy(id = "j2", revision = 0)))
        assertTrue(shouldApplyJamRefresh(1, 1, false, s, null))
        assertFalse(shouldApplyJamRefresh(1, 2, false, s, s))
        assertFalse(shouldApplyJamRefresh(1, 1, true, s, s))
        assertFalse(shouldApplyJamRefresh(1, 1, false, s, s.copy(revision = 4)))
        assertFalse(shouldApplyJamRefresh(1, 1, false, s, s.copy(playback = MusicJamPlayback(revision = 2))))

        assertTrue(isJamPlaybackMaster(s, " Admin "))
        assertTrue(isJamPlaybackMaster(s.copy(ownerUsername = ""), "admin"))
        assertFalse(isJamPlaybackMaster(s, "ana"))

        // A stale revision is retried once, with the server's playback revision.
        val pause = MusicJamPlaybackCommand("pause", baseRevision = 3)
        val stale = s.copy(staleRevision = true, playback = MusicJamPlayback(revision = 7))
        assertEquals(pause.copy(baseRevision = 7), nextJamPlaybackRetryCommand(pause, stale, 0))
        assertNull(nextJamPlaybackRetryCommand(pause, stale, 1))
        assertNull(nextJamPlaybackRetryCommand(pause, s, 0))
    }
}
