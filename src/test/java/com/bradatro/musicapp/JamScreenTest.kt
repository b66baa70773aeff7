package com.bradatro.musicapp

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

// Issue 12 from Home's card (JamTest covers two phones at the AppViewModel level).
@Config(qualifiers = "w320dp-h891dp") // the jam dialog's text field
class JamScreenTest : AppScreenTest() {
    @Test fun createsAJamFromHomeAndShowsItsCode() {
        login()
        compose.onNodeWithTag("home_tab").performScrollToNode(hasTestTag("home_presence_jam"))
        compose.onNodeWithText("Crear Jam").performClick()
        compose.onNodeWithTag("jam_dialog_input").performTextReplacement("Fiesta")
        compose.onNodeWithText("Crear").performClick()
        waitFor("home_jam_code")
        val jam = synchronized(stub.lock) { stub.extra.jams.single() }
        assertEquals("Fiesta", jam.name)
        compose.onNodeWithTag("home_jam_code").assertTextEquals(jam.code)
    }
}
