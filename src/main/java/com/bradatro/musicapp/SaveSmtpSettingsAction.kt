/*
 * Click handler that reads the SMTP form states into one SmtpSettingsUpdate, hands it to the save
 * callback, and then clears the password state. Every text value is trimmed except the password,
 * which is passed exactly as typed. Because the clearing runs after the callback, the callback
 * receives the password before the state is emptied.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

import com.bradatro.musicapp.data.SmtpSettingsUpdate

internal class SaveSmtpSettingsAction(
    private val onSaveSmtpSettings: (SmtpSettingsUpdate) -> Unit,
    private val smtpHost: MutableState<String>,
    private val smtpPort: MutableState<String>,
    private val smtpUsername: MutableState<String>,
    private val smtpFrom: MutableState<String>,
    private val smtpUseTls: MutableState<Boolean>,
    private val smtpUseSsl: MutableState<Boolean>,
    private val smtpPassword: MutableState<String>,
    private val notifyEmail: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onSaveSmtpSettings(
            SmtpSettingsUpdate(
                host = smtpHost.value.trim(),
                port = smtpPort.value.trim().toIntOrNull() ?: 0,
                username = smtpUsername.value.trim(),
                fromAddress = smtpFrom.value.trim(),
                useTls = smtpUseTls.value,
                useSsl = smtpUseSsl.value,
                password = smtpPassword.value,
                signupNotifyEmail = notifyEmail.value.trim(),
            ),
        )
        // The password field is cleared once submitted
        smtpPassword.value = ""
    }
}
