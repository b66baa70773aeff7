// Waits here, out of the test build, until AppViewModel compiles (player/ and the other areas' members);
// then it moves to src/test/java/com/bradatro/musicapp/.
package com.bradatro.musicapp

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bradatro.musicapp.data.MusicDuplicateReviewDecision
import com.bradatro.musicapp.data.MusicInternetItem
import com.bradatro.musicapp.stubs.MusicServerStub
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.flow.update
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Getting music from the internet through the app's view model against the server stand-in.
@RunWith(RobolectricTestRunner::class)
class InternetDownloadsTest {
    private val tmp = Files.createTempDirectory("internet").toFile()
    private val stub = MusicServerStub.start(File(tmp, "server"))
    private lateinit var vm: AppViewModel
    private val state get() = vm.state.value

    private fun await(what: String, cond: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (cond()) return
            Thread.sleep(20)
        }
        error("timed out waiting for $what")
    }

    @Before fun logIn() {
        vm = AppViewModel(ApplicationProvider.getApplicationContext<Application>())
        vm.updateBaseUrl(stub.baseUrl); vm.updateUsername("ana"); vm.updatePassword("ana12345"); vm.login()
        await("login") { state.loggedIn && state.tracks.isNotEmpty() }
    }

    @After fun tearDown() { stub.stop(); tmp.deleteRecursively() }

    private fun searchOnline(query: String): MusicInternetItem {
        vm._state.update { it.copy(query = query) }
        vm.setSearchOnlineEnabled(true)
        await("online results for $query") { state.onlineSearchResults.isNotEmpty() }
        return state.onlineSearchResults.single()
    }

    private fun awaitTrack(title: String) = await("$title in the library") {
        state.onlineDownloadingUrls.isEmpty() && state.tracks.any { it.title == title && it.scope == "private" }
    }

    @Test fun searchOnlineDownloadAndSeeItInTheLibrary() {
        vm.downloadInternetTrack(searchOnline("queen bohemian"), withVideo = false, playAfterDownload = false)
        awaitTrack("Bohemian Rhapsody")
        assertTrue(File(stub.dataDir, "private/ana/Descargas/Queen - Bohemian Rhapsody.wav").isFile)
    }

    @Test fun similarDownloadConfirmed() {
        vm.downloadInternetTrack(searchOnline("la bamba"), withVideo = false, playAfterDownload = false)
        await("similar confirmation") { state.pendingSimilarDownload != null }
        assertEquals(listOf("Los Lobos - La Bamba.wav"), state.pendingSimilarDownload!!.matches)
        vm.confirmSimilarInternetDownload()
        awaitTrack("La Bamba")
    }

    @Test fun playlistLinkDownloadedIntoNewPlaylist() {
        vm.resolveInternetLink("https://video.example/playlist?list=pl1")
        await("link resolved") { state.directLinkResolution != null }
        vm.downloadInternetSelection(state.directLinkResolution!!.items, createPlaylist = true, playlistName = "Rock online")
        await("batch done") { state.directLinkAccessibleTracks.size == 2 }
        assertEquals("Playlist «Rock online» con 2 pistas disponibles", state.onlineSearchStatus)
        assertEquals(2, stub.playlists.single { it.name == "Rock online" }.items.size)
        assertTrue(state.playlists.any { it.name == "Rock online" })
    }

    @Test fun historyItemDeleted() {
        vm.downloadInternetTrack(searchOnline("despacito"), withVideo = false, playAfterDownload = false)
        awaitTrack("Despacito")
        vm.loadDownloadHistory(false)
        await("history") { state.downloadHistory.items.size == 1 }
        vm.deleteDownloadHistoryItem(state.downloadHistory.items.single())
        await("history emptied") { state.downloadHistory.items.isEmpty() && !state.downloadHistory.loading }
        assertTrue(stub.extra.jobs.isEmpty())
    }

    @Test fun reviewDecidedInTheApp() {
        vm.downloadInternetTrack(searchOnline("la bamba"), withVideo = false, playAfterDownload = false)
        await("similar confirmation") { state.pendingSimilarDownload != null }
        vm.dismissSimilarInternetDownload()
        vm.openInternetDuplicateReviews("library")
        await("pending review") { state.internetDuplicateReviews.size == 1 }
        val review = state.internetDuplicateReviews.single()
        vm.decideInternetDuplicateReview(review.reviewId, MusicDuplicateReviewDecision.DOWNLOAD_LOCAL)
        awaitTrack("La Bamba")
        assertTrue(state.internetDuplicateReviews.isEmpty())
        assertEquals("download_local", stub.extra.reviews.getValue(review.reviewId).decision)
    }
}
