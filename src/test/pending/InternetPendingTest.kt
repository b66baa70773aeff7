package com.bradatro.musicapp

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.bradatro.musicapp.data.SecurePrefs
import com.bradatro.musicapp.downloadreview.InternetDuplicateReviewActionReceiver
import com.bradatro.musicapp.stubs.StubPart2
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

// PARKED (t-net2, out of time): these two InternetTest jobs time out at the marked wait, cause not found yet:
// searchOnlineDownloadSimilarAndPlay: the file downloads and "Descarga completada" shows, but the player never
// reports isPlaying on the downloaded track within 15 s (with RealTimeAudioTrack; no close hang any more).
// playlistLinkDownloadedIntoANewPlaylist: the stand-in never holds playlist "Rock online" with 2 items within 20 s.
// Music from the internet through the Library's Internet scope, the link button, the download history
// and the duplicate reviews (in the app and from the notification), against the stand-in.
// Wider than 320dp, a dialog with a text field never gets idle under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp", shadows = [RealTimeAudioTrack::class])
class InternetPendingTest : AppScreenTest() {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]
    private val ana get() = stub.users.single { it.username == "ana" }
    private fun web(id: String) = stub.extra.web.single { it["id"] == id }
    private fun downloaded(name: String) = File(stub.dataDir, "private/ana/Descargas/$name.wav")
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun openLibrary() {
        login()
        compose.onNodeWithTag("tab_Library").performClick()
        waitFor("library_search_field")
    }

    private fun seedReview() = StubPart2.Review("rev-1", ana, web("w2"), listOf("Los Lobos - La Bamba.wav")).also { stub.extra.reviews[it.id] = it }

    @Test fun searchOnlineDownloadSimilarAndPlay() {
        openLibrary()
        compose.onNodeWithTag("library_search_field").performTextReplacement("la bamba")
        compose.onNodeWithTag("search_online_toggle").performClick()
        waitFor("online_result_tile")
        compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasTestTag("library_search_panel")))
            .performScrollToNode(hasTestTag("online_result_tile"))
        compose.onNodeWithTag("online_result_tile").performClick()
        click("Descargar y reproducir")
        waitForText("Ya tienes una canción parecida")
        click("Descargar igualmente")
        compose.waitUntil(15_000) { downloaded("Los Lobos - La Bamba").isFile }
        waitForText("Descarga completada: La Bamba")
        compose.waitUntil(15_000) { vm.playerState.value.isPlaying && vm.playerState.value.mediaId.orEmpty().contains("Descargas") }
    }

    @Test fun playlistLinkDownloadedIntoANewPlaylist() {
        openLibrary()
        compose.onNodeWithTag("direct_link_open").performClick()
        compose.onNodeWithTag("direct_link_input").performTextReplacement("https://video.example/playlist?list=pl1")
        compose.onNodeWithTag("direct_link_resolve").performClick()
        waitForText("2 pistas")
        compose.onNodeWithText("Nombre de la playlist").performTextReplacement("Rock online")
        compose.onNodeWithTag("direct_link_download").performClick()
        compose.waitUntil(20_000) { stub.playlists.any { it.name == "Rock online" && it.items.size == 2 } }
        waitForText("Playlist «Rock online» con 2 pistas disponibles")
    }

}
