package com.bradatro.musicapp.data

import org.junit.Assert.assertEquals
import org.junit.Test

class TrackFiltersTest {
    private fun track(path: String, title: String, artist: String = "", favorite: Boolean = false) = MusicTrack(
        scope = "public", path = path, name = path.substringAfterLast('/'), title = title, artist = artist,
        album = "", favorite = favorite, folder = path.substringBeforeLast('/'), size = 1L, mtime = 1L,
        url = "", audioUrl = ""
    )

    private val tracks = listOf(
        track("rock/cancion.mp3", "Canción del Mariachi", "Los Lobos", favorite = true),
        track("pop/otra.mp3", "Otra cosa", "Shakira"),
        track("pop/baile.mp3", "Baile", "Shakira", favorite = true)
    )

    @Test
    fun searchIgnoresAccentsAndToleratesTypos() {
        assertEquals(listOf("rock/cancion.mp3"), filterTracks(tracks, "cancion mariachi", false, false, emptySet()).map { it.path })
        assertEquals(listOf("pop/otra.mp3", "pop/baile.mp3"), filterTracks(tracks, "shakria", false, false, emptySet()).map { it.path })
    }

    @Test
    fun favouritesAndDownloadedNarrowTheList() {
        assertEquals(listOf("rock/cancion.mp3", "pop/baile.mp3"), filterTracks(tracks, "", true, false, emptySet()).map { it.path })
        val downloaded = setOf(tracks[2].id)
        assertEquals(listOf("pop/baile.mp3"), filterTracks(tracks, "", false, true, downloaded).map { it.path })
        assertEquals(emptyList<String>(), filterTracks(tracks, "otra", true, false, emptySet()).map { it.path })
    }
}
