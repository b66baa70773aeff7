/*
 * Renders the login form from a read-only AppUiState and sends every edit outward, so each field
 * shows only what the caller puts back into that state. Username, password, base URL and the
 * remember flag go out through callbacks. The three MutableState flags are owned by the caller but
 * flipped in place here: one toggles password masking, one shows the connection section, and one
 * opens signup. Login and signup are disabled while state.loading is true, and an error line
 * appears below them only when state.error has visible text.
 */
package com.bradatro.musicapp

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

@Composable
internal fun LoginFormContent(
    state: AppUiState,
    onUsername: (String) -> Unit,
    onPassword: (String) -> Unit,
    passwordVisible: MutableState<Boolean>,
    showConnectionSettings: MutableState<Boolean>,
    onBaseUrl: (String) -> Unit,
    onRemember: (Boolean) -> Unit,
    onLogin: () -> Unit,
    showSignup: MutableState<Boolean>,
    onClearSignupFeedback: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The field is controlled, so if onUsername does not write the value back into
        // state.username, typed characters are dropped on the next recomposition.
        OutlinedTextField(
            value = state.username,
            onValueChange = onUsername,
            modifier = Modifier.fillMaxWidth().testTag("login_username"),
            label = { Text("Usuario") },
            singleLine = true,
        )
        OutlinedTextField(
            value = state.password,
            onValueChange = onPassword,
            modifier = Modifier.fillMaxWidth().testTag("login_password"),
            label = { Text("Contraseña") },
            visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                    // The icon and its label describe what a tap will do. When the password is
                    // masked, it shows Visibility with "Ver contraseña"; once revealed, it shows
                    // VisibilityOff.
                    Icon(
                        imageVector = if (passwordVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                        contentDescription = if (passwordVisible.value) "Ocultar contraseña" else "Ver contraseña",
                    )
                }
            },
            singleLine = true,
        )
        TextButton(
            onClick = { showConnectionSettings.value = !showConnectionSettings.value },
            modifier = Modifier.testTag("login_show_connection"),
        ) {
            Text(if (showConnectionSettings.value) "Ocultar conexión" else "Conexión")
        }
        // When the section is hidden, its content leaves the composition after the exit animation,
        // but state.baseUrl keeps its value and is still in state when the form is submitted.
        AnimatedVisibility(visible = showConnectionSettings.value) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedTextField(
                    value = state.baseUrl,
                    onValueChange = onBaseUrl,
                    modifier = Modifier.fillMaxWidth().testTag("login_base_url"),
                    label = { Text("Base URL") },
                    singleLine = true,
                )
                CustomFeedback(
                    message = "Navidrome debe estar accesible desde tu móvil.",
                    type = FeedbackType.WARNING,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The checkbox has no state of its own, so it only changes when onRemember updates
            // state.remember.
            Checkbox(checked = state.remember, onCheckedChange = onRemember)
            Spacer(Modifier.width(8.dp))
            Text("Recordarme")
        }
        // Disabling the button while loading blocks repeated onLogin calls until the caller clears
        // state.loading.
        Button(
            onClick = onLogin,
            enabled = !state.loading,
            modifier = Modifier.fillMaxWidth().testTag("login_button"),
        ) { Text(if (state.loading) "Cargando..." else "Entrar") }
        TextButton(
            onClick = { onClearSignupFeedback(); showSignup.value = true },
            enabled = !state.loading,
            modifier = Modifier.fillMaxWidth().testTag("login_signup_button"),
        ) { Text("No tengo usuario") }
        // isNullOrBlank skips null, empty and whitespace-only errors, so a value such as "  "
        // shows no error line.
        if (!state.error.isNullOrBlank()) {
            Text(
                friendlyMusicError(state.error),
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.testTag("login_error")
            )
        }
    }
}
