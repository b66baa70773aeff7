/*
 * Drives the Playlists tab and checks each action directly in stub.playlists, matching playlists
 * by name. seed adds playlists for the regular account to the stub before login, so the tab's
 * first load lists them. tap waits until a tag can be scrolled to and is enabled, because loads
 * and actions finish off the main thread. Creating, renaming and copying share one name field, and
 * every dialog here is confirmed through the same confirm tag.
 */
package com.bradatro.musicapp

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.bradatro.musicapp.stubs.MusicServerStub
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config

// The Playlists tab through MainActivity against the stand-in: own playlists and public ones.
// Wider than 320dp, a dialog with a text field never gets idle under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp")
class PlaylistsTest : AppScreenTest() {
    private val bamba = "Rock/Los Lobos - La Bamba.wav"
    private val queen = "Rock/Queen - Under Pressure.wav"
    /**
     * Finds by name, so a rename shows as the old name missing and the new one present.
     */
    private fun stubList(name: String) = stub.playlists.firstOrNull { it.name == name }
    private fun await(cond: () -> Boolean) = compose.waitUntil(10_000) { cond() }
    /** Scrolls to the node tagged [tag] once it is there and enabled (loads and actions run on IO), and clicks it. */
    private fun tap(tag: String) {
        await {
            // runCatching turns the scroll's failure, while the node is not yet there, into false
            // so the wait keeps polling.
            runCatching { compose.onNodeWithTag("playlist_manager_screen").performScrollToNode(hasTestTag(tag)) }.isSuccess &&
                compose.onAllNodes(hasTestTag(tag) and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithTag(tag).performClick()
    }
    private fun confirm() = compose.onNodeWithTag("playlist_dialog_confirm").performClick()
    private fun name(text: String) { compose.onNodeWithTag("playlist_name_field").performTextReplacement(text); confirm() }
    private fun playlistsTab() { compose.onNodeWithTag("tab_Playlists").performClick(); waitFor("playlist_create") }
    private fun seed(name: String, vararg paths: String) = MusicServerStub.Playlist(
        stub.nextId++, stub.users.single { it.username == "ana" }.id, name, false, items = paths.mapTo(mutableListOf()) { "public" to it }
    ).also { stub.playlists += it }

    /** Adds the library row showing [title] to the playlist [name] through the row's menu. */
    private fun addFromLibrary(title: String, name: String) {
        menu(title, "track_menu_playlist")
        // Picks the playlist by its visible name in the list the menu item opens.
        compose.onNodeWithText(name).performClick()
    }

    @Test fun ownPlaylistCreatedFilledReorderedRenamedOneRemovedAndDeleted() {
        login()
        playlistsTab()
        tap("playlist_create"); name("Viaje")
        await { stubList("Viaje") != null }
        compose.onNodeWithTag("tab_Library").performClick()
        waitFor("library_track_row")
        addFromLibrary("La Bamba", "Viaje")
        await { stubList("Viaje")!!.items.size == 1 }
        addFromLibrary("Under Pressure", "Viaje")
        await { stubList("Viaje")!!.items.size == 2 }

        playlistsTab()
        val id = stubList("Viaje")!!.id
        tap("playlist_own_$id")
        // Moving the first track down swaps the two, so the track added second comes first.
        tap("playlist_move_down_public:$bamba")
        await { stubList("Viaje")!!.items.map { it.second } == listOf(queen, bamba) }
        tap("playlist_rename"); name("Viaje largo")
        await { stubList("Viaje largo") != null }
        // Removing a track asks for confirmation, so confirm() follows.
        tap("playlist_remove_public:$queen"); confirm()
        await { stubList("Viaje largo")!!.items.map { it.second } == listOf(bamba) }
        tap("playlist_delete"); confirm()
        await { stubList("Viaje largo") == null }
        waitFor("playlist_create")
    }

    @Test fun emptyPlaylistRefusedAsPublicWithItsReasonAFilledOnePublished() {
        val empty = seed("Vacía")
        val full = seed("Llena", queen)
        login()
        playlistsTab()
        tap("playlist_own_${empty.id}")
        tap("playlist_visibility"); confirm()
        waitForText("La playlist sigue privada. Añade al menos una canción.")
        // The object seed returned is the stub's own record, so its flag shows the refusal left it
        // private.
        assertFalse(empty.isPublic)
        compose.onNodeWithTag("playlist_manager_back").performClick()
        tap("playlist_own_${full.id}")
        tap("playlist_visibility"); confirm()
        // Once the filled playlist is public, the toggle offers to make it private again.
        await { full.isPublic }
        waitForText("Hacer privada")
    }

    @Test fun publicPlaylistsPagedAndOneCopied() {
        val admin = stub.users.single { it.username == "admin" }
        // Twenty-one public admin playlists, each holding one track, with updatedMs rising with n,
        // so pub0 has the oldest update time.
        repeat(21) { n ->
            stub.playlists += MusicServerStub.Playlist(
                stub.nextId++, admin.id, "Mix $n", false, "pub$n", true, mutableListOf("public" to queen), updatedMs = 1_000L + n,
            )
        }
        login()
        playlistsTab()
        tap("playlist_tab_public")
        tap("public_playlists_load_more")
        tap("playlist_public_pub0") // the oldest: on the second page
        tap("public_playlist_copy"); name("Mi mix")
        // A copy counts only if its owner is not the admin and it keeps the one track.
        await { stub.playlists.any { it.ownerId != admin.id && it.name == "Mi mix" && it.items.size == 1 } }
    }
}
