package com.bradatro.musicapp

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Test
import org.robolectric.annotation.Config

// A shared track link opens the track. The player plays on Robolectric's clock (RealTimeAudioTrack).
@Config(shadows = [RealTimeAudioTrack::class])
class DeepLinkTest : AppScreenTest() {
    @Test
    fun deepLinkOpensTrack() {
        login()
        val link = "mso-music://track?server=${Uri.encode(stub.baseUrl)}&scope=public&path=${Uri.encode("Rock/Queen - Under Pressure.wav")}"
        val launch = compose.activity.intent
        compose.runOnUiThread {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Under Pressure", substring = true) and hasAnyAncestor(hasTestTag("mini_player")), useUnmergedTree = true)
                .fetchSemanticsNodes().isNotEmpty()
        }
        // onNewIntent's setIntent gave the activity another intent, and ActivityScenario ignores the lifecycle of an
        // activity whose intent isn't its launch intent: without this its close() waits for ever for DESTROYED.
        compose.runOnUiThread { compose.activity.intent = launch }
    }
}
