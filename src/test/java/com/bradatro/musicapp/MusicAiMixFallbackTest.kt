package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicAiGeneratedPlaylist
import com.bradatro.musicapp.data.MusicAiPromptInferred
import com.bradatro.musicapp.data.MusicAiTrackRef
import com.bradatro.musicapp.data.MusicTrack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

// withLibraryFallback: when a served mix is thin, the library tops it up.
class MusicAiMixFallbackTest {
    private fun track(path: String, artist: String = "X", seconds: Long = 200) = MusicTrack(
        scope = "private", path = path, name = path.substringAfterLast('/'), title = path.substringAfterLast('/').substringBefore('.'),
        artist = artist, album = "", favorite = false, folder = path.substringBeforeLast('/', ""), size = 1, mtime = 1,
        durationMs = seconds * 1000, url = "", audioUrl = ""
    )

    private fun ref(t: MusicTrack) = MusicAiTrackRef(t.scope, t.path, t.artist, t.title)

    private val library = listOf(
        track("Jazz/Blue Night.wav"), track("Rock/Fire.wav"), track("Rock/Rocket Ride.wav"),
        track("Pop/Sunny.wav"), track("Pop/Lemon.wav"), track("Chill/Rain.wav", artist = "Jazz Trio"),
    )

    @Test
    fun threeServedTracksInTheLibraryStayAsTheyAre() {
        val served = MusicAiGeneratedPlaylist(tracks = library.take(3).map(::ref) + MusicAiTrackRef("private", "gone.wav", "", ""))
        assertSame(served, served.withLibraryFallback(library, emptyList(), "jazz"))
        val empty = MusicAiGeneratedPlaylist()
        assertSame(empty, empty.withLibraryFallback(emptyList(), emptyList(), "jazz"))
    }

    @Test
    fun emptyAnswerRanksByPromptWordsThenPreferredAndStopsAtTheTargetLength() {
        // 12 minutes wanted: three 200 s tracks are not enough, the fourth reaches it.
        val mix = MusicAiGeneratedPlaylist(inferred = MusicAiPromptInferred(targetMinutes = 12))
            .withLibraryFallback(library, preferredTrackIds = listOf("private:Pop/Lemon.wav"), prompt = "jazz y rock")
        assertEquals("library_fallback", mix.status)
        // "jazz" hits the Jazz folder and the Jazz Trio artist; "rock" also hits "Rocket"; "y" is too short,
        // so the preferred Lemon (no hit) is left out.
        assertEquals(setOf("Jazz/Blue Night.wav", "Chill/Rain.wav", "Rock/Fire.wav", "Rock/Rocket Ride.wav"), mix.tracks.map { it.path }.toSet())
        assertEquals(4, mix.tracks.size)
        assertEquals(800 / 60.0, mix.estimatedMinutes, 1e-9)
        assertEquals(library.size, mix.totalCandidates)
    }

    @Test
    fun thinAnswerKeepsItsTracksFirstAndPreferredBreaksTies() {
        val served = MusicAiGeneratedPlaylist(tracks = listOf(ref(library[3]), ref(library[3])), totalCandidates = 1)
        val mix = served.withLibraryFallback(library, listOf("private:Chill/Rain.wav", "private:Rock/Fire.wav"), "nada")
        assertEquals("server_plus_library_fallback", mix.status)
        // 30 minutes by default: everything in the library is taken, the served track once and first.
        assertEquals(listOf("Pop/Sunny.wav", "Chill/Rain.wav", "Rock/Fire.wav"), mix.tracks.take(3).map { it.path })
        assertEquals(library.size, mix.tracks.size)
    }
}
