package com.bradatro.musicapp

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.bradatro.musicapp.data.MusicAiChatMessage
import com.bradatro.musicapp.data.MusicAiGeneratedPlaylist
import com.bradatro.musicapp.data.MusicAiPromptInferred
import com.bradatro.musicapp.data.MusicTrack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The mix as the DJ AI tab lays it out (until DjAiScreen and AppViewModel compile; DjAiTest.kt.draft
// then drives the whole tab): the chat, the mix card and its play / queue / save buttons.
@RunWith(RobolectricTestRunner::class)
class DjAiMixPiecesTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun mixShowsTheChatAndItsButtonsPlayQueueAndSaveWithADatedName() {
        val track = MusicTrack("private", "Verano/Sol.wav", "Sol.wav", "Sol de Verano", "Playa", "", false, "Verano", 1, 1, url = "", audioUrl = "")
        val state = AppUiState(djConversation = listOf(MusicAiChatMessage("user", "verano"), MusicAiChatMessage("assistant", "Preparé 1 canciones")))
        val mix = MusicAiGeneratedPlaylist(inferred = MusicAiPromptInferred(energy = "alta", vocalType = "instrumental"))
        val calls = mutableListOf<String>()
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        val scenario = ActivityScenario.launch(ComponentActivity::class.java)
        scenario.onActivity { activity ->
            activity.setContent {
                LazyColumn {
                    item { DjAiConversationItem(state)(this) }
                    item { DjAiMixItem(mix, listOf(track), { calls += "play" })(this) }
                    item { DjAiMixActions({ calls += "queue" }, state, { calls += it })(this) }
                }
            }
        }
        compose.onNodeWithText("Preparé 1 canciones").assertExists()
        compose.onNodeWithText("Energía alta").assertExists()
        compose.onNodeWithText("Instrumental").assertExists()
        compose.onNodeWithText("Reproducir mix").performClick()
        compose.onNodeWithText("Añadir a la cola").performClick()
        compose.onNodeWithText("Guardar lista").performClick()
        assertEquals(listOf("play", "queue"), calls.take(2))
        assertTrue(calls[2], calls[2].startsWith("Mix DJ IA ") && calls[2].length > "Mix DJ IA ".length)
        scenario.close()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
