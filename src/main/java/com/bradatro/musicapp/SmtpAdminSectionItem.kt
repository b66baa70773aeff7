/*
 * Lazy-list item that renders the server mail settings section, tagged for UI tests, from three
 * parts: credential fields, encryption switches and action buttons. Several parts receive the same
 * MutableState holders, so an edit made in the fields or switches is what the actions read when
 * saving or sending a test. The section keeps no state of its own. It only forwards the holders,
 * the UI state, the loaded settings and the two callbacks.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.bradatro.musicapp.data.SmtpAdminSettings
import com.bradatro.musicapp.data.SmtpSettingsUpdate

/**
 * settings may be null and is forwarded unchanged, only to the credential fields.
 */
internal class SmtpAdminSectionItem(
    private val smtpHost: MutableState<String>,
    private val smtpPort: MutableState<String>,
    private val smtpUsername: MutableState<String>,
    private val smtpFrom: MutableState<String>,
    private val notifyEmail: MutableState<String>,
    private val state: AppUiState,
    private val smtpPassword: MutableState<String>,
    private val settings: SmtpAdminSettings?,
    private val smtpUseTls: MutableState<Boolean>,
    private val smtpUseSsl: MutableState<Boolean>,
    private val onSaveSmtpSettings: (SmtpSettingsUpdate) -> Unit,
    private val onTestSmtpSettings: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsSection(
            title = "Correos del servidor",
            icon = Icons.Outlined.Email,
            modifier = Modifier.testTag("settings_admin_section"),
        ) {
            SmtpAdminCredentialsFields(
                smtpHost = smtpHost,
                smtpPort = smtpPort,
                smtpUsername = smtpUsername,
                smtpFrom = smtpFrom,
                notifyEmail = notifyEmail,
                state = state,
                smtpPassword = smtpPassword,
                settings = settings,
            )
            // Only the TLS and SSL flags reach the switches.
            SmtpEncryptionSwitches(
                smtpUseTls = smtpUseTls,
                smtpUseSsl = smtpUseSsl,
            )
            // Receives every form holder, so saving and testing read the current values.
            SmtpAdminActions(
                state = state,
                notifyEmail = notifyEmail,
                onSaveSmtpSettings = onSaveSmtpSettings,
                smtpHost = smtpHost,
                smtpPort = smtpPort,
                smtpUsername = smtpUsername,
                smtpFrom = smtpFrom,
                smtpUseTls = smtpUseTls,
                smtpUseSsl = smtpUseSsl,
                smtpPassword = smtpPassword,
                onTestSmtpSettings = onTestSmtpSettings,
            )
        }
    }
}
