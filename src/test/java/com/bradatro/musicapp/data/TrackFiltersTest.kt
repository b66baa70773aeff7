/*
 * Pins down the app's track filters on three fixture tracks: text search, the favourite and
 * downloaded switches, genre and mood facets, and hidden tracks; each test calls the functions
 * directly and compares paths or counts.
 */
package com.bradatro.musicapp.data

import org.junit.Assert.assertEquals
import org.junit.Test

class TrackFiltersTest {
    private fun track(
        path: String, title: String, artist: String = "", favorite: Boolean = false,
        genres: List<String> = emptyList(), moods: List<String> = emptyList()
    ) = MusicTrack(
        scope = "public", path = path, name = path.substringAfterLast('/'), title = title, artist = artist,
        album = "", favorite = favorite, folder = path.substringBeforeLast('/'), size = 1L, mtime = 1L,
        url = "", audioUrl = "", genres = genres, moods = moods
    )

    private val tracks = listOf(
        track("rock/cancion.mp3", "Canción del Mariachi", "Los Lobos", favorite = true, genres = listOf("Rock"), moods = listOf("Nostálgico")),
        track("pop/otra.mp3", "Otra cosa", "Shakira", genres = listOf("Pop", "Latin")),
        track("pop/baile.mp3", "Baile", "Shakira", favorite = true, genres = listOf("pop"), moods = listOf("fiestero"))
    )

    @Test
    fun searchIgnoresAccentsAndToleratesTypos() {
        assertEquals(listOf("rock/cancion.mp3"), filterTracks(tracks, "cancion mariachi", false, false, emptySet()).map { it.path })
        // "shakria" has two letters swapped, yet it must find both Shakira tracks, kept in input
        // order.
        assertEquals(listOf("pop/otra.mp3", "pop/baile.mp3"), filterTracks(tracks, "shakria", false, false, emptySet()).map { it.path })
    }

    @Test
    fun favouritesAndDownloadedNarrowTheList() {
        assertEquals(listOf("rock/cancion.mp3", "pop/baile.mp3"), filterTracks(tracks, "", true, false, emptySet()).map { it.path })
        val downloaded = setOf(tracks[2].id)
        assertEquals(listOf("pop/baile.mp3"), filterTracks(tracks, "", false, true, downloaded).map { it.path })
        // "otra" matches a track that is not a favourite, so the empty result shows that search
        // and the favourites switch must both hold.
        assertEquals(emptyList<String>(), filterTracks(tracks, "otra", true, false, emptySet()).map { it.path })
    }

    @Test
    fun facetsCountAcrossCaseAndAccentsAndCombineByKind() {
        val genres = buildMusicFacetOptions(tracks, MusicFacetKind.GENRE)
        // "Pop" and "pop" fold into one key counted twice, and the higher count comes first; the
        // label for "latin" is "Latina", not the tag as written.
        assertEquals(listOf("pop" to 2, "latin" to 1, "rock" to 1), genres.map { it.key to it.count })
        assertEquals("Latina", genres[1].label)
        assertEquals(listOf("pop/baile.mp3"), filterTracksByMusicFacets(tracks, setOf("Pop"), setOf("Fiestero")).map { it.path })
        // Two genres keep tracks having either one, while a genre and a mood together, as above,
        // keep only tracks having both.
        assertEquals(listOf("rock/cancion.mp3", "pop/otra.mp3"), filterTracksByMusicFacets(tracks, setOf("rock", "latin"), emptySet()).map { it.path })
        assertEquals(listOf("rock/cancion.mp3"), filterTracksByMusicFacets(tracks, emptySet(), emptySet(), setOf("nostalgico")).map { it.path })
    }

    @Test
    fun hiddenTracksStayOutUnlessSearchedOrShown() {
        val hidden = setOf(tracks[0].id)
        assertEquals(2, filterHiddenLibraryTracks(tracks, hidden, "", showAll = false).size)
        // A search brings the hidden track back; the count is 3, so here the query does not narrow
        // the other two either.
        assertEquals(3, filterHiddenLibraryTracks(tracks, hidden, "mariachi", showAll = false).size)
        assertEquals(3, filterHiddenLibraryTracks(tracks, hidden, "", showAll = true).size)
    }
}
