package com.bradatro.musicapp

import androidx.media3.common.Player
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.buildAutoQueueTracks
import com.bradatro.musicapp.data.shouldAutoFillQueue
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class QueuePlaybackPolicyTest {
    private fun track(path: String, artist: String, album: String = "", favorite: Boolean = false) = MusicTrack(
        scope = "server", path = path, name = path.substringAfterLast('/'), title = path.substringAfterLast('/'),
        artist = artist, album = album, favorite = favorite, folder = path.substringBeforeLast('/'),
        size = 1L, mtime = 1L, url = "", audioUrl = "https://h/$path",
    )

    @Test
    fun shuffleAndRepeatExcludeEachOther() {
        assertEquals(PlaybackModes(true, Player.REPEAT_MODE_OFF), modesAfterShuffleToggle(false, Player.REPEAT_MODE_ALL))
        assertEquals(PlaybackModes(false, Player.REPEAT_MODE_ALL), modesAfterRepeatToggle(true, Player.REPEAT_MODE_OFF))
        assertEquals(PlaybackModes(false, Player.REPEAT_MODE_ONE), modesAfterRepeatToggle(false, Player.REPEAT_MODE_ALL))
        assertEquals(PlaybackModes(true, Player.REPEAT_MODE_OFF), modesAfterRepeatToggle(true, Player.REPEAT_MODE_ONE))
        assertTrue(shouldAutoFillQueue(shuffleEnabled = false, repeatEnabled = false))
        assertFalse(shouldAutoFillQueue(shuffleEnabled = true, repeatEnabled = false))
    }

    @Test
    fun queueKeepsPlayingOnlyWhenTheCurrentItemIsUnchanged() {
        assertTrue(canReconcileQueueWithoutRestart("server:a", "https://h/a", "server:a", "https://h/a"))
        assertFalse(canReconcileQueueWithoutRestart("server:a", "https://h/a", "server:a", "https://h/a2"))
        assertFalse(canReconcileQueueWithoutRestart("server:a", "https://h/a", "server:b", "https://h/a"))
        assertFalse(canReconcileQueueWithoutRestart(null, null, null, null))
        val a = track("x/a.mp3", "A")
        assertTrue(playbackQueueSignature(listOf(a)) != playbackQueueSignature(listOf(a.copy(audioUrl = "https://h/other"))))
    }

    @Test
    fun autoQueueRanksSimilarTracksAndSkipsCurrentAndManual() {
        val current = track("rock/one.mp3", "Band", "Album", favorite = true)
        val sameAlbum = track("rock/two.mp3", "Band", "Album", favorite = true)
        val manual = track("rock/three.mp3", "Band", "Album")
        val other = track("jazz/blue.mp3", "Other")
        val recent = track("rock/four.mp3", "Band")
        val result = buildAutoQueueTracks(
            current, listOf(other, current, manual, recent, sameAlbum),
            manualTrackIds = setOf(manual.id), recentlyPlayedIds = setOf(recent.id), random = Random(1),
        )
        assertEquals(listOf(sameAlbum.id, other.id), result.map { it.id })
        // With only recently played candidates left, they are still offered.
        assertEquals(listOf(recent.id), buildAutoQueueTracks(current, listOf(current, recent), emptySet(), setOf(recent.id)).map { it.id })
    }
}
