/*
 * Renders the body of the account request dialog as a scrollable column that shows either the
 * request form or a confirmation view. The choice depends on state.signupRequestMessage: a blank
 * or null message shows the form, and any other text shows the confirmation. The caller owns every
 * field value as a MutableState holder and passes in the computed passwordMismatch and canSubmit
 * flags, so this class only displays validity and never computes it. Each change or click handler
 * is created once per holder instance through remember. Submission hands the caller's onSubmit
 * together with all form holders to SignupSubmit.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.SignupRequestForm

/**
 * Body of the signup request dialog: the request form, or the confirmation
 * once the server has accepted the request.
 */
internal class SignupRequestDialogColumn(
    private val state: AppUiState,
    private val onDismiss: () -> Unit,
    private val displayName: MutableState<String>,
    private val email: MutableState<String>,
    private val username: MutableState<String>,
    private val password: MutableState<String>,
    private val passwordMismatch: Boolean,
    private val password2: MutableState<String>,
    private val requestMusicAccess: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val passwordsVisible: MutableState<Boolean>,
    private val onSubmit: (SignupRequestForm) -> Unit,
    private val canSubmit: Boolean,
) {
    /**
     * The invoke operator lets an instance be called like a composable function. It reads its
     * holders during composition, so writes to them trigger recomposition of this body.
     */
    @Composable
    operator fun invoke() {
        // The height cap combined with verticalScroll makes content taller than 760dp scroll
        // inside the column instead of growing the dialog. Because padding comes after
        // verticalScroll in the chain, the 22dp inset belongs to the scrolled content and moves
        // with it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 760.dp)
                .verticalScroll(rememberScrollState())
                .padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Solicitar una cuenta",
                style = MaterialTheme.typography.headlineSmall)
            Text(
                "La solicitud quedará pendiente hasta que el administrador la apruebe.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
            // The info panel sits outside the branch below, so it appears above both the form and
            // the confirmation.
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.42f),
                contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                content = { SignupRequestInfo(state) })
            // Copying the message into a local val reads the property once and lets the
            // isNullOrBlank contract smart-cast it.
            val signupRequestMessage = state.signupRequestMessage
            // Null, empty and whitespace-only messages all count as "not yet accepted". For
            // example, a message of "  " still shows the form.
            if (signupRequestMessage.isNullOrBlank()) {
                // remember keyed on the holder reuses the same handler across recompositions. A
                // new handler is built only if the caller supplies a different MutableState
                // instance.
                OutlinedTextField(
                    value = displayName.value,
                    onValueChange = remember(displayName) { DisplayNameChange(displayName) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("signup_display_name"),
                    label = SignupRequestDialogSlots.displayNameLabel,
                    singleLine = true)
                OutlinedTextField(
                    value = email.value,
                    onValueChange = remember(email) { EmailChange(email) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("signup_email"),
                    label = SignupRequestDialogSlots.emailLabel,
                    singleLine = true)
                OutlinedTextField(
                    value = username.value,
                    onValueChange = remember(username) { UsernameChange(username) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("signup_username"),
                    label = SignupRequestDialogSlots.usernameLabel,
                    supportingText = SignupRequestDialogSlots.usernameSupportingText,
                    singleLine = true)
                // A single passwordsVisible flag drives the masking of both password fields. The
                // trailing button receives that shared holder, so its one control affects this
                // field and the confirmation field alike.
                OutlinedTextField(
                    value = password.value,
                    onValueChange = remember(password) { PasswordChange(password) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("signup_password"),
                    label = SignupRequestDialogSlots.passwordLabel,
                    trailingIcon = { PasswordVisibilityButton(passwordsVisible) },
                    supportingText = SignupRequestDialogSlots.passwordSupportingText,
                    visualTransformation = if (passwordsVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                    singleLine = true)
                // passwordMismatch switches the supporting text and the error styling together, so
                // the mismatch message never appears without the error outline.
                OutlinedTextField(
                    value = password2.value,
                    onValueChange = remember(password2) { SignupPassword2Change(password2) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("signup_password2"),
                    label = SignupRequestDialogSlots.password2Label,
                    supportingText = if (passwordMismatch) SignupRequestDialogSlots.passwordMismatchText else SignupRequestDialogSlots.password2SupportingText,
                    isError = passwordMismatch,
                    visualTransformation = if (passwordsVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                    singleLine = true)
                // Passing onClick to Surface makes the whole card clickable, not only the content
                // drawn by MusicAccessContent.
                Surface(
                    onClick = remember(requestMusicAccess) { RequestMusicAccessToggle(requestMusicAccess) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("signup_music_access"),
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.54f),
                    contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    content = { MusicAccessContent(requestMusicAccess) })
                // The message field starts at two lines and grows to at most four; longer text
                // scrolls inside the field.
                OutlinedTextField(
                    value = message.value,
                    onValueChange = remember(message) { MessageChange(message) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("signup_message"),
                    label = SignupRequestDialogSlots.messageLabel,
                    singleLine = false,
                    maxLines = 4,
                    minLines = 2)
                // The error appears only in the form branch, and a blank error string is treated
                // the same as no error.
                val signupRequestError = state.signupRequestError
                if (!signupRequestError.isNullOrBlank()) {
                    Text(
                        signupRequestError,
                        modifier = Modifier.testTag("signup_error"),
                        color = MaterialTheme.colorScheme.error)
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel is disabled while a request is loading. The 1 to 1.4 weights split
                    // the row width left after the 8dp gap, giving cancel about 42% and submit
                    // about 58%.
                    TextButton(
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f),
                        enabled = !state.signupRequestLoading,
                        content = SignupRequestDialogSlots.cancelButtonContent)
                    // The handler is rebuilt whenever onSubmit or any of the seven holders changes
                    // identity. If the caller passes a fresh lambda on each recomposition, a new
                    // SignupSubmit is built each time. passwordsVisible is not a key because it is
                    // not passed to the handler.
                    Button(
                        onClick = remember(onSubmit, displayName, email, username, password, password2, requestMusicAccess, message) {
                            SignupSubmit(
                                onSubmit = onSubmit,
                                displayName = displayName,
                                email = email,
                                username = username,
                                password = password,
                                password2 = password2,
                                requestMusicAccess = requestMusicAccess,
                                message = message)
                        },
                        modifier = Modifier
                            .weight(1.4f)
                            .testTag("signup_submit"),
                        enabled = canSubmit,
                        content = { SubmitButtonContent(state) })
                }
            } else {
                // The confirmation view replaces every input. SignupSuccessContent reads its text
                // from state, and the testTag lets tests detect this branch.
                Surface(
                    modifier = Modifier.testTag("signup_success"),
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.primaryContainer,
                    content = { SignupSuccessContent(state) })
                // The close button has no loading or validity condition and is always enabled; it
                // calls the same onDismiss as cancel.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                    content = SignupRequestDialogSlots.closeButtonContent)
            }
        }
    }
}
