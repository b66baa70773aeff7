/*
 * Unit-tests three pure playlist helpers with no UI: grouping items into ordered track ids per
 * playlist, merging pages of public playlists, and building the message shown when publishing is
 * refused.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.PlaylistItem
import com.bradatro.musicapp.data.PublicMusicPlaylist
import org.junit.Assert.assertEquals
import org.junit.Test

// The playlist rules in AppViewModel.kt.
class PlaylistRulesTest {
    private fun public(id: String, name: String = id) = PublicMusicPlaylist(id, name, "ana", 0, "", false, emptyList())

    @Test fun trackOrderFollowsPositionsPerPlaylistWithoutRepeats() {
        val items = listOf(
            PlaylistItem(1, scope = "public", path = "b", position = 2),
            PlaylistItem(2, scope = "private", path = "x", position = 0),
            PlaylistItem(1, scope = "public", path = "a", position = 1),
            PlaylistItem(1, scope = "public", path = "b", position = 3),
        )
        // Items group by playlist id and sort by position, and a track seen again is dropped, so b
        // is listed once after a.
        assertEquals(mapOf(1 to listOf("public:a", "public:b"), 2 to listOf("private:x")), playlistTrackOrder(items))
    }

    @Test fun publicPagesAppendWithoutDuplicatesOrReplace() {
        val first = listOf(public("p1"), public("p2"))
        val appended = mergePublicPlaylistPages(first, listOf(public("p2", "again"), public("p3")), append = true)
        assertEquals(listOf("p1", "p2", "p3"), appended.map { it.publicId })
        // On append, the p2 already listed is kept with its name, and the incoming duplicate is
        // dropped.
        assertEquals("p2", appended[1].name)
        // Without append, the new page replaces the list.
        assertEquals(listOf("p3"), mergePublicPlaylistPages(first, listOf(public("p3")), append = false).map { it.publicId })
    }

    @Test fun publishRefusalNamesItsReasons() {
        assertEquals("La playlist sigue privada. Añade al menos una canción.", playlistPublishErrorMessage(0, listOf("empty_playlist")))
        // Both spellings of the same reason yield one sentence, and the count adds a blocked-songs
        // suffix that is plural here and singular below.
        assertEquals(
            "La playlist sigue privada. Hay canciones privadas o remotas. 2 canciones bloqueadas.",
            playlistPublishErrorMessage(2, listOf("non_public_scope", "NON_PUBLIC_SCOPE"))
        )
        // An empty reason list falls back to a general sentence.
        assertEquals(
            "La playlist sigue privada. Revisa que todas las canciones se puedan compartir. 1 canción bloqueada.",
            playlistPublishErrorMessage(1, emptyList())
        )
    }
}
