package com.bradatro.musicapp

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class ShellTest : AppScreenTest() {
    @Test
    fun logsInAndShowsTheTabs() {
        login()
        compose.onNodeWithTag("tab_Library").performClick()
        waitForText("La Bamba")
    }
}
