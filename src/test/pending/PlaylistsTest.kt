// Waits here, out of the test build, until AppViewModelCore.kt compiles (player/ pending); then it moves to
// src/test/java/com/bradatro/musicapp/ (MainActivity once the other tabs compile).
package com.bradatro.musicapp

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.stubs.MusicServerStub
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The Playlists tab driven by its texts, on a real AppViewModel against the server stand-in.
@RunWith(RobolectricTestRunner::class)
class PlaylistsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val tmp = Files.createTempDirectory("playlists").toFile()
    private val stub = MusicServerStub.start(File(tmp, "server"))
    private lateinit var vm: AppViewModel
    private lateinit var scenario: ActivityScenario<ComponentActivity>
    private var played: List<MusicTrack>? = null
    private val state get() = vm.state.value
    private fun stubList(name: String) = stub.playlists.firstOrNull { it.name == name }

    private fun await(what: String, cond: () -> Boolean) = try {
        compose.waitUntil(15_000) { cond() }
    } catch (e: Throwable) {
        throw AssertionError("timed out waiting for $what", e)
    }

    private fun click(tag: String) = compose.onNodeWithTag(tag).performClick()
    private fun confirm() = click("playlist_dialog_confirm")
    private fun tap(tag: String) {
        await("no action running") { !state.playlistManagerActionLoading }
        compose.onNodeWithTag("playlists").performScrollToNode(hasTestTag(tag)); click(tag)
    }

    @Before fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        vm = AppViewModel(app)
        // Signed in through the app's repository; the catalog goes into the state as a sync would put it.
        val tracks = runBlocking {
            vm.repo.setBaseUrl(stub.baseUrl)
            assertTrue(vm.repo.login("ana", "ana12345"))
            vm.repo.fetchTracks().tracks
        }
        vm._state.update { it.copy(loggedIn = true, tracks = tracks) }
        scenario = ActivityScenario.launch(ComponentActivity::class.java)
        scenario.onActivity { activity ->
            activity.setContent {
                val s by vm.state.collectAsState()
                PlaylistManagerScreen(
                    s.playlists, s.publicPlaylists, s.playlistItems, s.playlistItemOrder, s.playlistTracks, s.tracks,
                    s.playlistLoading, s.publicPlaylistsLoading, s.publicPlaylistsLoadingMore, s.publicPlaylistsNextOffset,
                    s.playlistManagerActionLoading, s.playlistError, s.publicPlaylistError, s.playlistManagerMessage, null,
                    vm::loadPlaylists, vm::loadPublicPlaylists, vm::loadMorePublicPlaylists, vm::createPlaylist, vm::renamePlaylist,
                    vm::deletePlaylist, vm::setPlaylistPublic, vm::removePlaylistTrack, vm::reorderPlaylist, { played = it },
                    { id, name -> vm.copyPublicPlaylist(id, name) }, Modifier.testTag("playlists"),
                )
            }
        }
    }

    @After fun tearDown() {
        scenario.close()
        shadowOf(Looper.getMainLooper()).idle()
        stub.stop(); tmp.deleteRecursively()
    }

    private fun createAndOpen(name: String): Int {
        tap("playlist_create")
        compose.onNodeWithTag("playlist_name_field").performTextInput(name)
        compose.onNodeWithText("Crear").performClick()
        await("$name created") { state.playlists.any { it.name == name } }
        val id = state.playlists.single { it.name == name }.id
        tap("playlist_own_$id")
        return id
    }

    @Test fun ownPlaylistCreatedFilledReorderedRenamedOneRemovedAndDeleted() {
        val id = createAndOpen("Viaje")
        val (bamba, queen) = state.tracks.filter { it.path.startsWith("Rock/") }.sortedBy { it.path }
        vm.addTracksToPlaylist(id, listOf(bamba, queen))
        await("two tracks") { state.playlistItemOrder[id]?.size == 2 }
        tap("playlist_move_down_${bamba.id}")
        await("reordered on the server") { stubList("Viaje")?.items?.map { it.second } == listOf(queen.path, bamba.path) }
        tap("playlist_play")
        assertEquals(listOf(queen, bamba), played)

        tap("playlist_rename")
        compose.onNodeWithTag("playlist_name_field").performTextClearance()
        compose.onNodeWithTag("playlist_name_field").performTextInput("Viaje largo")
        confirm()
        await("renamed") { stubList("Viaje largo") != null && state.playlists.any { it.name == "Viaje largo" } }

        tap("playlist_remove_${queen.id}"); confirm()
        await("one removed") { stubList("Viaje largo")?.items?.map { it.second } == listOf(bamba.path) }
        compose.onNodeWithTag("playlists").performScrollToNode(hasTestTag("playlist_own_track_${bamba.id}"))

        tap("playlist_delete"); confirm()
        await("deleted") { stubList("Viaje largo") == null && state.playlists.none { it.id == id } }
        compose.onNodeWithText("Nueva playlist").assertExists()
    }

    @Test fun emptyPlaylistRefusedAsPublicWithItsReasonThenPublished() {
        val id = createAndOpen("Vacía")
        tap("playlist_visibility"); confirm()
        await("refusal shown") {
            compose.onAllNodes(hasText("La playlist sigue privada. Añade al menos una canción.")).fetchSemanticsNodes().isNotEmpty()
        }
        assertFalse(stubList("Vacía")!!.isPublic)
        vm.addTracksToPlaylist(id, state.tracks.filter { it.scope == "public" }.take(1))
        await("track added") { state.playlistItemOrder[id]?.size == 1 }
        tap("playlist_visibility"); confirm()
        await("public") { stubList("Vacía")!!.isPublic && state.playlists.single { it.id == id }.isPublic }
        compose.onNodeWithText("Hacer privada").assertExists()
    }

    @Test fun publicPlaylistsPagedAndOneCopied() {
        val admin = stub.users.single { it.username == "admin" }
        repeat(21) { n ->
            stub.playlists += MusicServerStub.Playlist(
                stub.nextId++, admin.id, "Mix $n", false, "pub$n", true,
                mutableListOf("public" to "Rock/Queen - Under Pressure.wav"), updatedMs = 1_000L + n,
            )
        }
        tap("playlist_tab_public"); click("playlist_manager_refresh")
        await("first page") { state.publicPlaylists.size == 20 && state.publicPlaylistsNextOffset == 20 }
        tap("public_playlists_load_more")
        await("second page") { state.publicPlaylists.size == 21 && state.publicPlaylistsNextOffset == null }
        tap("playlist_public_pub0")
        tap("public_playlist_copy")
        compose.onNodeWithTag("playlist_name_field").performTextClearance()
        compose.onNodeWithTag("playlist_name_field").performTextInput("Mi mix")
        confirm()
        await("copied") { stub.playlists.any { it.ownerId != admin.id && it.name == "Mi mix" && it.items.size == 1 } }
        await("in own playlists") { state.playlists.any { it.name == "Mi mix" } }
    }
}
