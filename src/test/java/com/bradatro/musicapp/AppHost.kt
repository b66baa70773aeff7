package com.bradatro.musicapp

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.bradatro.musicapp.player.PlaybackService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Does what Android does for the app under Robolectric: a bind to PlaybackService reaches the created service. */
object AppHost {
    fun bindPlaybackService() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        val binder = service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), binder)
    }
}
