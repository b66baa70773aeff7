/*
 * Renders the SMTP part of the settings screen as composables placed in a caller's column. Every
 * editable value is a MutableState owned by the caller, so each keystroke or switch toggle writes
 * straight back to caller-held state, and this function keeps none of its own. The save button
 * packs all current values into one SmtpSettingsUpdate for onSaveSmtpSettings. The test button
 * passes only the notification address to onTestSmtpSettings. Button labels, enabled flags, the
 * status line and the progress bar all follow the flags and messages in AppUiState.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.SmtpAdminSettings
import com.bradatro.musicapp.data.SmtpSettingsUpdate

/**
 * The ColumnScope receiver lets each child be emitted directly into the caller's column. A null
 * smtp is treated like a settings object without a configured password.
 */
@Composable
internal fun ColumnScope.MusicSettingsSmtpSection(
    smtpHost: MutableState<String>,
    smtpPort: MutableState<String>,
    smtpUsername: MutableState<String>,
    smtpFrom: MutableState<String>,
    notifyEmail: MutableState<String>,
    state: AppUiState,
    smtpPassword: MutableState<String>,
    smtp: SmtpAdminSettings?,
    smtpUseTls: MutableState<Boolean>,
    smtpUseSsl: MutableState<Boolean>,
    onSaveSmtpSettings: (SmtpSettingsUpdate) -> Unit,
    onTestSmtpSettings: (String) -> Unit
) {
    Text(
        "Las solicitudes de alta se enviar\u00e1n a esta direcci\u00f3n. La contrase\u00f1a nunca se vuelve a mostrar.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
    OutlinedTextField(
        value = smtpHost.value,
        onValueChange = { smtpHost.value = it },
        modifier = Modifier.fillMaxWidth().testTag("settings_smtp_host"),
        label = { Text("Servidor SMTP") },
        singleLine = true
    )
    OutlinedTextField(
        value = smtpPort.value,
        onValueChange = { smtpPort.value = it },
        modifier = Modifier.fillMaxWidth().testTag("settings_smtp_port"),
        label = { Text("Puerto") },
        singleLine = true
    )
    OutlinedTextField(
        value = smtpUsername.value,
        onValueChange = { smtpUsername.value = it },
        modifier = Modifier.fillMaxWidth().testTag("settings_smtp_username"),
        label = { Text("Usuario") },
        singleLine = true
    )
    OutlinedTextField(
        value = smtpFrom.value,
        onValueChange = { smtpFrom.value = it },
        modifier = Modifier.fillMaxWidth().testTag("settings_smtp_from"),
        label = { Text("Remitente") },
        singleLine = true
    )
    // The saved suffix appears only when smtp is non-null and passwordConfigured is true. This
    // field only shows the suffix and does not fill itself with the stored value.
    OutlinedTextField(
        value = smtpPassword.value,
        onValueChange = { smtpPassword.value = it },
        modifier = Modifier.fillMaxWidth().testTag("settings_smtp_password"),
        label = { Text(if (smtp?.passwordConfigured == true) "Contrase\u00f1a (guardada)" else "Contrase\u00f1a") },
        visualTransformation = PasswordVisualTransformation(),
        singleLine = true
    )
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            // STARTTLS and SSL are mutually exclusive
            Switch(
                checked = smtpUseTls.value,
                onCheckedChange = { checked ->
                    smtpUseTls.value = checked
                    if (checked) {
                        // Turning one switch on clears the other, but turning one off leaves the
                        // other untouched, so both may be off. For example, STARTTLS on then SSL
                        // on ends with STARTTLS false and SSL true.
                        smtpUseSsl.value = false
                    }
                },
                modifier = Modifier.testTag("settings_smtp_use_tls")
            )
            Spacer(Modifier.width(6.dp))
            Text("STARTTLS")
        }
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Switch(
                checked = smtpUseSsl.value,
                onCheckedChange = { checked ->
                    smtpUseSsl.value = checked
                    if (checked) {
                        // Mirrors the STARTTLS handler so the exclusion holds whichever switch is
                        // toggled.
                        smtpUseTls.value = false
                    }
                },
                modifier = Modifier.testTag("settings_smtp_use_ssl")
            )
            Spacer(Modifier.width(6.dp))
            Text("SSL")
        }
    }
    OutlinedTextField(
        value = notifyEmail.value,
        onValueChange = { notifyEmail.value = it },
        modifier = Modifier.fillMaxWidth().testTag("settings_smtp_notify_email"),
        label = { Text("Correo de notificaci\u00f3n") },
        singleLine = true
    )
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // The toInt() call below relies on this button's enabled check: clicks are possible only
        // when the port parses and lies in 1..65535, so "0", "70000" or "abc" keep it disabled.
        // The arguments are positional, so their order must match the SmtpSettingsUpdate
        // constructor.
        Button(
            onClick = {
                onSaveSmtpSettings(
                    SmtpSettingsUpdate(
                        smtpHost.value,
                        smtpPort.value.toInt(),
                        smtpUsername.value,
                        smtpFrom.value,
                        smtpUseTls.value,
                        smtpUseSsl.value,
                        smtpPassword.value,
                        notifyEmail.value
                    )
                )
            },
            modifier = Modifier.weight(1f).testTag("settings_smtp_save"),
            enabled = !state.smtpSaving && smtpPort.value.toIntOrNull()?.let { it in 1..65535 } == true
        ) {
            // While smtpSaving is set, the label changes and the enabled check also turns false,
            // so repeat saves are blocked until the flag clears.
            Text(if (state.smtpSaving) "Guardando\u2026" else "Guardar")
        }
        // Sends whatever address is currently typed, even if it has not been saved. The enabled
        // check only needs an '@', so "a@" already passes.
        FilledTonalButton(
            onClick = { onTestSmtpSettings(notifyEmail.value) },
            modifier = Modifier.weight(1f).testTag("settings_smtp_test"),
            enabled = !state.smtpTesting && notifyEmail.value.contains('@')
        ) {
            Text(if (state.smtpTesting) "Enviando\u2026" else "Probar")
        }
    }
    // An error takes precedence over the informational message
    val status = state.smtpError ?: state.smtpMessage
    // Because ?: falls back only on null, a blank but non-null error hides any message, and
    // nothing is shown. The colour is the error colour whenever smtpError is non-null, and primary
    // only for a message.
    if (!status.isNullOrBlank()) {
        Text(
            status,
            modifier = Modifier.testTag("settings_smtp_status"),
            color = if (state.smtpError != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodySmall
        )
    }
    // Shown below the status line whenever smtpLoading is set, independent of the saving and
    // testing flags.
    if (state.smtpLoading) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
}
