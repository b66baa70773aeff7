/*
 * Click handler that passes only the trimmed notify-email text to the test callback; no other form
 * field is sent.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class TestSmtpSettingsAction(
    private val onTestSmtpSettings: (String) -> Unit,
    private val notifyEmail: MutableState<String>,
) : () -> Unit {
    override fun invoke() = onTestSmtpSettings(notifyEmail.value.trim())
}
