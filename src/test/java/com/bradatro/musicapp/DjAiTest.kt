package com.bradatro.musicapp

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

// The DJ AI tab against the stand-in's AI: a mix from a prompt, played, queued and saved; the library
// fallback when the AI finds nothing; auto-download for you.
class DjAiTest : AppScreenTest() {
    private fun click(tag: String) {
        compose.onNodeWithTag("dj_ai_tab").performScrollToNode(hasTestTag(tag))
        compose.onNodeWithTag(tag).performClick()
    }

    /** Waits for the DJ's message card, scrolling the tab to it (the lazy list composes only what is on screen). */
    private fun seeMessage(text: String) = compose.waitUntil(10_000) {
        runCatching { compose.onNodeWithTag("dj_ai_tab").performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    private fun ask(prompt: String) {
        compose.onNodeWithTag("tab_DjAi").performClick()
        waitFor("dj_ai_prompt")
        compose.onNodeWithTag("dj_ai_prompt").performTextInput(prompt)
        click("dj_ai_generate")
    }

    @Test fun promptMixIsPlayedQueuedAndSaved() {
        val ana = stub.users.single { it.username == "ana" }
        val paths = listOf("Sol de Verano", "Noche de Verano", "Verano Azul").map { stub.addTrack("private", "Verano/$it.wav", it, "Playa", ana); "Verano/$it.wav" }
        login()
        ask("verano")
        waitForText("Preparé 3 canciones para \"verano\"")
        click("dj_ai_queue_mix") // before playing: playing queues the mix's later tracks itself
        seeMessage("Añadidas 3 canciones a la cola")
        click("dj_ai_play_mix")
        compose.waitUntil(10_000) { stub.extra.feedback.any { it["event_type"] == "play" && it["path"] in paths } }
        click("dj_ai_save_mix")
        compose.waitUntil(10_000) { stub.playlists.any { it.name.startsWith("Mix DJ IA ") && it.items.map { i -> i.second }.toSet() == paths.toSet() } }
        seeMessage("Lista guardada: Mix DJ IA")
    }

    @Test fun emptyAnswerFallsBackToTheLibraryAndAutoDownloadCounts() {
        login()
        ask("xyzzy plugh")
        waitForText("de tu biblioteca para \"xyzzy plugh\"")
        compose.onNodeWithTag("dj_ai_tab").performScrollToNode(hasText("Descargar novedades para ti"))
        compose.onNodeWithText("Descargar novedades para ti").performClick()
        waitForText("Descargando 2 canciones para ti") // the two web songs the library lacks
        assertEquals(2, stub.extra.jobs.values.count { it.source == "music_ai_auto" })
    }
}
