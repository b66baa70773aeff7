/*
 * Drives the bug-report screen recording through BugReportSessionStore, BugRecordingController and
 * BugRecordingService, with Robolectric building and feeding the service by hand. The session must
 * begin before prepareVideo returns a file, and markStarting must come before the service start so
 * the controller reports Starting. An empty Intent as projection data sends the service to Error,
 * which is mirrored into the session store. A stop with true then returns the controller to its
 * default state and removes the file.
 */
package com.bradatro.musicapp.bugreport

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BugRecordingServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun noProjectionEndsInErrorAndStopReturnsToIdle() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        BugReportSessionStore.begin(activity)
        val file = BugReportSessionStore.prepareVideo(activity)!!
        BugRecordingController.markStarting(file)
        assertEquals(BugRecordingStatus.Starting, BugRecordingController.state.value.status)

        // Android would deliver the started intent to the service; Robolectric's service controller does it here.
        BugRecordingService.start(activity, Activity.RESULT_OK, Intent(), file)
        // nextStartedService takes the intent queued by start(), and startCommand delivers it with
        // start id 1.
        val service = Robolectric.buildService(BugRecordingService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        val failed = BugRecordingController.state.value
        assertEquals(BugRecordingStatus.Error, failed.status)
        assertEquals("El sistema no concedió la grabación de pantalla.", failed.error)
        assertEquals(failed.error, BugReportSessionStore.state.value.error)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)

        BugRecordingService.stop(activity, true)
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        // A default-constructed BugRecordingState is the idle state expected after the stop.
        assertEquals(BugRecordingState(), BugRecordingController.state.value)
        assertFalse(file.exists())
        BugReportSessionStore.discard(activity)
    }
}
