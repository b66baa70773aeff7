package com.bradatro.musicapp

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

// Request an account from the login screen. 320dp wide: typing in a dialog wider than that never idles (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp")
class SignupTest : AppScreenTest() {
    @Test
    fun requestsAnAccountAndABlankFieldIsRefused() {
        waitFor("login_show_connection")
        compose.onNodeWithTag("login_show_connection").performClick()
        compose.onNodeWithTag("login_base_url").performTextReplacement(stub.baseUrl.replace("127.0.0.1", "localhost")) // signup needs https or localhost
        compose.onNodeWithTag("login_signup_button", useUnmergedTree = true).performScrollTo().performClick()
        waitFor("signup_display_name")
        mapOf("signup_display_name" to "Eva", "signup_email" to "eva@mail.example", "signup_password" to "secret1", "signup_password2" to "secret1")
            .forEach { (tag, text) -> compose.onNodeWithTag(tag).performTextInput(text) }
        compose.onNodeWithTag("signup_submit").assertIsNotEnabled() // the username is blank
        compose.onNodeWithTag("signup_username").performTextInput("eva")
        compose.onNodeWithTag("signup_submit").assertIsEnabled().performScrollTo().performClick() // below the dialog's visible part
        waitFor("signup_success")
        assertEquals("pending", stub.extra.signups.single { it["username"] == "eva" }["status"])
    }
}
