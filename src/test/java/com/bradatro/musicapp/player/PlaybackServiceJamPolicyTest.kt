/*
 * Checks how transport commands reach a jam: JamPlaybackCommandBridge is reached by name as one
 * shared instance, so each test attaches a fake handler that records actions, and tearDown
 * detaches it and switches the jam off; the rest are pure position, publish and prefetch rules.
 */
package com.bradatro.musicapp.player

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaybackServiceJamPolicyTest {
    private val dispatched = mutableListOf<JamTransportAction>()
    private val service = object : JamTransportHandler {
        override fun isJamActive() = true
        override fun handleJamTransport(action: JamTransportAction, positionMs: Long) { dispatched += action }
    }

    @After fun tearDown() {
        JamPlaybackCommandBridge.detachService(service)
        JamPlaybackCommandBridge.setJamActive(false)
    }

    @Test
    fun withoutJamEveryCommandStaysLocal() {
        JamPlaybackCommandBridge.attachService(service)
        // The fake reports a jam, yet the bridge stays inactive until setJamActive, so it keeps a
        // flag of its own.
        assertFalse(JamPlaybackCommandBridge.isJamActive())
        assertFalse(JamPlaybackCommandBridge.dispatch(JamTransportAction.NEXT))
        assertTrue(dispatched.isEmpty())
        assertFalse(shouldPlaybackServicePollJam(hasJamHint = false, hasForegroundHandler = false))
        assertTrue(shouldBypassJamPlayerCommand(sameApplication = true, systemMediaController = false))
        assertFalse(shouldBypassJamPlayerCommand(sameApplication = false, systemMediaController = false))
        JamPlaybackCommandBridge.setJamActive(true)
        assertTrue(JamPlaybackCommandBridge.dispatch(jamToggleTransportAction(isPlaying = true)))
        assertEquals(listOf(JamTransportAction.PAUSE), dispatched)
        assertTrue(shouldPlaybackServicePollJam(hasJamHint = true, hasForegroundHandler = false))
    }

    @Test
    fun jamPositionsAndPrefetchSelection() {
        assertEquals(180_000L, jamTerminalPlaybackPositionMs(180_000L, 179_500L))
        // A very negative first position falls back to the second; a valid one, as in the line
        // before, wins even when the two differ.
        assertEquals(5_000L, jamTerminalPlaybackPositionMs(-9223372036854775807L, 5_000L))
        assertEquals(42_000L, jamTransportPositionMs(42_000L, 7_000L, JamTransportAction.SEEK, isMaster = false))
        // For a master pausing, a zero first position gives way to the second, while a non-zero
        // one, as in the next case, is kept.
        assertEquals(7_000L, jamTransportPositionMs(0L, 7_000L, JamTransportAction.PAUSE, isMaster = true))
        assertEquals(9_000L, jamTransportPositionMs(9_000L, 7_000L, JamTransportAction.PAUSE, isMaster = true))
        assertTrue(shouldPublishPendingMasterTransition("server:b", 4L, "server:a", 4L))
        assertFalse(shouldPublishPendingMasterTransition("server:b", 4L, "server:a", 5L))
        val uris = listOf("https://h/a", "https://h/b", "file:///x/c", "https://h/b", "https://h/d", "https://h/e")
        // From index 0 with room for two, the result skips the current entry, the file URI and the
        // repeated b, leaving b and d.
        assertEquals(listOf("https://h/b", "https://h/d"), selectUpcomingAudioPrefetchUris(uris, 0, 2))
    }
}
