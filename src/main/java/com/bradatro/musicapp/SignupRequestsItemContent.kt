/*
 * Renders the settings section for pending signup access requests as one lazy-list item, reading
 * all data from state.signupAdmin. A header shows the pending count and a refresh button. Below it
 * comes one status line chosen among loading, error and empty, then a row for each request, then
 * an optional message. Approve calls onReviewSignupRequest directly, while reject only stores the
 * request in signupRequestToReject.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.bradatro.musicapp.data.SignupAccessRequest
import com.bradatro.musicapp.data.SignupReviewAction

/**
 * Implements the composable function type that takes LazyItemScope, so an instance can be passed
 * where a lazy list expects an item body.
 */
internal class SignupRequestsItemContent(
    private val state: AppUiState,
    private val onLoadSignupRequests: () -> Unit,
    private val onReviewSignupRequest: (Int, SignupReviewAction) -> Unit,
    private val signupRequestToReject: MutableState<SignupAccessRequest?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(
      item: LazyItemScope,
    ) {
        val signupAdmin = state.signupAdmin
        SettingsSection(
            title = "Solicitudes de alta",
            modifier = Modifier.testTag("settings_signup_requests_section"),
            icon = Icons.Outlined.Person
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the text column the space the refresh button leaves, which keeps
                // the button at the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    // Uses the singular form only for exactly one request: size 1 gives "1
                    // solicitud pendiente" and size 0 gives "0 solicitudes pendientes".
                    Text(
                        text = if (signupAdmin.requests.size == 1) "1 solicitud pendiente" else "${signupAdmin.requests.size} solicitudes pendientes",
                        style = MaterialTheme.typography.titleSmall
                    )
                    Text(
                        text = "Acepta o rechaza el acceso sin salir de la app.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Refresh is disabled while a load runs or while any request is under review
                // (reviewingRequestId not null), so a reload cannot start during a review.
                IconButton(
                    onClick = onLoadSignupRequests,
                    enabled = !signupAdmin.loading && signupAdmin.reviewingRequestId == null,
                    modifier = Modifier.testTag("settings_signup_requests_refresh")
                ) { Icon(Icons.Outlined.Refresh, contentDescription = "Actualizar solicitudes") }
            }
            // At most one of the loading, error or empty texts shows, checked in that order; an
            // error that is null or blank falls through to the empty check.
            if (signupAdmin.loading) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("settings_signup_requests_loading")
                )
                Text(
                    "Cargando solicitudes…",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else if (!signupAdmin.error.isNullOrBlank()) {
                Text(
                    signupAdmin.error,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.testTag("settings_signup_requests_error")
                )
            } else if (signupAdmin.requests.isEmpty()) {
                Text(
                    "No hay solicitudes pendientes.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.testTag("settings_signup_requests_empty")
                )
            }
            // Rows render whichever branch above was chosen, so requests stay listed during
            // loading or after an error; a divider goes before every row except the first.
            signupAdmin.requests.forEachIndexed { index, request ->
                if (index > 0) HorizontalDivider(
                    color = MaterialTheme.colorScheme.outline.copy(
                        alpha = 0.15f
                    )
                )
                // busy marks only the row whose id matches reviewingRequestId, while enabled turns
                // off every row during any review or load. Reject writes the request into
                // signupRequestToReject instead of calling onReviewSignupRequest.
                SignupAccessRequestRow(
                    request = request,
                    busy = signupAdmin.reviewingRequestId == request.id,
                    enabled = signupAdmin.reviewingRequestId == null && !signupAdmin.loading,
                    onApprove = {
                        onReviewSignupRequest(
                            request.id,
                            SignupReviewAction.Approve
                        )
                    },
                    onReject = { signupRequestToReject.value = request }
                )
            }
            (signupAdmin.error ?: signupAdmin.message)?.let { statusText ->
                if (statusText.isNotBlank() && signupAdmin.error == null) {
                    // Reached only when error is null and message is not blank. For example, error
                    // null and message "Aprobada" shows "Aprobada" in the primary color, and any
                    // non-null error hides the message.
                    Text(
                        statusText,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.testTag("settings_signup_requests_status")
                    )
                }
            }
        }
    }
}
