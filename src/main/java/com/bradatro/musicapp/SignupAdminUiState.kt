/*
 * Immutable state for reviewing signup access requests; its defaults mean no requests, not loading
 * and nothing under review.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.SignupAccessRequest

data class SignupAdminUiState(
    val requests: List<SignupAccessRequest> = emptyList(),
    val loading: Boolean = false,
    val reviewingRequestId: Int? = null,
    val message: String? = null,
    val error: String? = null
)
