/*
 * Screen tests of web music in the Library against MusicServerStub. They cover an online result
 * downloaded despite a similar track and then played, a playlist link downloaded into a new
 * playlist, a deleted history entry, and a duplicate review decided in the app and from its
 * notification. Assertions read the stub's files, jobs, playlists, streamed paths and review
 * objects, and also the AppViewModel's player state. The notification test saves the login and
 * runs the review action through WorkManager's test driver, so forgetLogin clears the saved prefs
 * after each test.
 */
package com.bradatro.musicapp

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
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

// Music from the internet through the Library's Internet scope, the link button, the download history
// and the duplicate reviews (in the app and from the notification), against the stand-in.
// Wider than 320dp, a dialog with a text field never gets idle under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp", shadows = [RealTimeAudioTrack::class])
class InternetTest : AppScreenTest() {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * ViewModelProvider on the activity returns the instance the screen already uses, not a new
     * one.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]
    private val ana get() = stub.users.single { it.username == "ana" }
    private fun web(id: String) = stub.extra.web.single { it["id"] == id }
    /**
     * Downloads land as .wav files in ana's private Descargas folder on the stub's disk.
     */
    private fun downloaded(name: String) = File(stub.dataDir, "private/ana/Descargas/$name.wav")
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Puts a review of web entry w2 for ana, naming Los Lobos - La Bamba.wav as its match,
     * straight into the stub's review map, so no download runs first.
     */
    private fun seedReview() = StubPart2.Review("rev-1", ana, web("w2"), listOf("Los Lobos - La Bamba.wav")).also { stub.extra.reviews[it.id] = it }

    // "Recordarme" (the notification test) saves the login, which would outlive the test in this JVM.
    @After fun forgetLogin() = SecurePrefs(app).run { baseUrl = ""; username = ""; password = ""; remember = false }

    @Test fun searchOnlineDownloadSimilarAndPlay() {
        openLibrary()
        compose.onNodeWithTag("library_search_field").performTextReplacement("la bamba")
        compose.onNodeWithTag("search_online_toggle").performClick()
        waitFor("online_result_tile")
        // The results sit in a scrollable container that also holds the search panel, so that
        // container is the one scrolled.
        compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasTestTag("library_search_panel")))
            .performScrollToNode(hasTestTag("online_result_tile"))
        compose.onNodeWithTag("online_result_tile").performClick()
        click("Descargar y reproducir")
        // The library already holds a similar track, so a confirmation comes before the download.
        waitForText("Ya tienes una canción parecida")
        click("Descargar igualmente")
        compose.waitUntil(15_000) { downloaded("Los Lobos - La Bamba").isFile }
        waitForText("Descarga completada: La Bamba")
        // Both the player's media id and the stub's streamed paths must show the downloaded file;
        // passUntil advances the clock the player runs on.
        passUntil { vm.playerState.value.mediaId.orEmpty().contains("Descargas") && "Descargas/Los Lobos - La Bamba.wav" in stub.streamed }
    }

    @Test fun playlistLinkDownloadedIntoANewPlaylist() {
        openLibrary()
        compose.onNodeWithTag("direct_link_open").performClick()
        compose.onNodeWithTag("direct_link_input").performTextReplacement("https://video.example/playlist?list=pl1")
        compose.onNodeWithTag("direct_link_resolve").performClick()
        // The stub resolves the playlist link to two tracks.
        waitForText("2 pistas")
        compose.onNodeWithText("Nombre de la playlist").performTextReplacement("Rock online")
        compose.onNodeWithTag("direct_link_download").performClick()
        passUntil { stub.playlists.any { it.name == "Rock online" && it.items.size == 2 } } // the download jobs are polled after delays
    }

    @Test fun historyItemDeleted() {
        // A job started on the stub before launch is the only row in the history.
        stub.extra.startJob(ana, web("w3"), null, "android")
        openLibrary()
        compose.onNodeWithTag("download_history_open").performClick()
        waitFor("download_history_row")
        compose.onNodeWithContentDescription("Eliminar del historial").performClick()
        waitForText("Aún no hay descargas.")
        // Deleting the entry also removed the job on the stub.
        assertTrue(stub.extra.jobs.isEmpty())
    }

    @Test fun reviewDecidedInTheApp() {
        val review = seedReview()
        openLibrary()
        compose.onNodeWithTag("duplicate_reviews_open").performClick()
        waitForText("Existe en")
        click("Descargar aquí")
        compose.waitUntil(15_000) { downloaded("Los Lobos - La Bamba").isFile }
        // The stub updates this same review object, so its fields show the decision the app sent.
        assertEquals("decided" to "download_local", review.status to review.decision)
        waitForText("No hay descargas pendientes de revisión.")
    }

    @Test fun reviewDecidedFromTheNotification() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Swaps in WorkManager's test implementation so the worker's constraints can be met by
        // hand below.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val review = seedReview()
        compose.onNode(isToggleable()).performScrollTo().performClick() // "Recordarme": the actions need the saved login
        login()
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        compose.waitUntil(10_000) { manager.allNotifications.isNotEmpty() }
        // There is exactly one notification, for the one seeded review.
        val notification = manager.allNotifications.single()
        assertEquals(listOf("Revisar", "Descargar aquí", "Omitir"), notification.actions.map { it.title.toString() })
        // "Revisar" brings MainActivity back with the review, which opens the reviews.
        val launch = compose.activity.intent
        // Delivers the intent saved in the content PendingIntent as a new intent, as tapping the
        // notification would.
        compose.runOnUiThread { getInstrumentation().callActivityOnNewIntent(compose.activity, shadowOf(notification.contentIntent).savedIntent) }
        waitFor("duplicate_reviews_dialog")
        compose.activity.intent = launch // ActivityScenario knows its activity by the launch intent; else its close() waits forever
        // "Omitir": Android delivers the broadcast to the receiver, WorkManager (its test driver) runs the worker.
        InternetDuplicateReviewActionReceiver().onReceive(app, shadowOf(notification.actions[2].actionIntent).savedIntent)
        // The receiver enqueued exactly one work request under this tag; get blocks on the future.
        val work = WorkManager.getInstance(app).getWorkInfosByTag("music_duplicate_review").get().single()
        // Work under the test driver waits until its constraints are marked as met.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        // A finished state covers succeeded, failed and cancelled.
        compose.waitUntil(15_000) { WorkManager.getInstance(app).getWorkInfoById(work.id).get()!!.state.isFinished }
        assertEquals("decided" to "omit", review.status to review.decision)
        // Deciding the review also clears its notification.
        compose.waitUntil(5_000) { manager.allNotifications.isEmpty() }
    }
}
