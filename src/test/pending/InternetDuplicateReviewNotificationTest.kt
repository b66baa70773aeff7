// Waits here, out of the test build, until MainActivity compiles (the notifier opens it), with downloadreview/;
// then it moves to src/test/java/com/bradatro/musicapp/downloadreview/.
package com.bradatro.musicapp.downloadreview

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.bradatro.musicapp.data.InMemoryCookieJar
import com.bradatro.musicapp.data.MusicApi
import com.bradatro.musicapp.data.MusicDownloadConflictException
import com.bradatro.musicapp.data.SecurePrefs
import com.bradatro.musicapp.data.login
import com.bradatro.musicapp.stubs.MusicServerStub
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// A duplicate review decided from its notification: the "Omitir" action's broadcast reaches the receiver,
// which queues the decision worker (run by WorkManager's test driver); the server records it and the
// notification goes once nothing is pending.
@RunWith(RobolectricTestRunner::class)
class InternetDuplicateReviewNotificationTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tmp = Files.createTempDirectory("reviews").toFile()
    private val stub = MusicServerStub.start(File(tmp, "server"))

    @After fun tearDown() { stub.stop(); tmp.deleteRecursively() }

    @Test fun omitFromTheNotificationDecidesTheReview() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        SecurePrefs(context).apply { baseUrl = stub.baseUrl; username = "ana"; password = "ana12345"; remember = true }
        val api = MusicApi(stub.baseUrl, OkHttpClient.Builder().cookieJar(InMemoryCookieJar()).build())
        val pending = runBlocking {
            api.login("ana", "ana12345")
            // "La Bamba" is already in the catalogue: the download asks first and the server opens a review.
            runCatching { api.downloadInternet("https://video.example/watch?v=w2", "", "audio", "", "", false) }
                .exceptionOrNull().let { assertTrue(it is MusicDownloadConflictException) }
            api.fetchInternetDuplicateReviews("pending")
        }
        InternetDuplicateReviewNotifier(context).showPending(pending, stub.baseUrl, "ana")
        val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
        val notification = manager.allNotifications.single()
        assertEquals(listOf("Revisar", "Descargar aquí", "Omitir"), notification.actions.map { it.title.toString() })

        val broadcast = shadowOf(notification.actions[2].actionIntent).savedIntent
        InternetDuplicateReviewActionReceiver().onReceive(context, broadcast)
        val work = WorkManager.getInstance(context).getWorkInfosByTag("music_duplicate_review").get().single()
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work.id)
        var state = work.state
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            state = WorkManager.getInstance(context).getWorkInfoById(work.id).get()!!.state
            if (state.isFinished) return@repeat
            Thread.sleep(50)
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state)
        val review = stub.extra.reviews.getValue(pending.single().reviewId)
        assertEquals("decided" to "omit", review.status to review.decision)
        assertTrue(manager.allNotifications.isEmpty())
    }
}
