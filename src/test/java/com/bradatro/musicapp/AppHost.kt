package com.bradatro.musicapp

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.bradatro.musicapp.player.PlaybackService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Does what Android does for the app under Robolectric: a bind to PlaybackService reaches the created service. */
object AppHost {
    private var service: ServiceController<PlaybackService>? = null

    /** Creates PlaybackService (the one of an earlier test is destroyed: its session id must be free). */
    fun bindPlaybackService() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        release()
        val created = Robolectric.buildService(PlaybackService::class.java).create().also { service = it }.get()
        val binder = created.onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), binder)
    }

    fun release() { service?.destroy(); service = null }
}
