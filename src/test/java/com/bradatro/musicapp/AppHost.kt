package com.bradatro.musicapp

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.bradatro.musicapp.player.PlaybackService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Does what Android does for the app under Robolectric: a bind to PlaybackService reaches the created service. */
object AppHost {
    private var controller: ServiceController<PlaybackService>? = null

    fun bindPlaybackService() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val service = Robolectric.buildService(PlaybackService::class.java).also { controller = it }.create().get()
        val binder = service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), binder)
    }

    /** Destroys the service after a test: its session id must be unique in the process, and the next test creates it again. */
    fun releasePlaybackService() {
        controller?.destroy()
        controller = null
        shadowOf(Looper.getMainLooper()).idle()
    }
}
