/*
 * Immutable UI state for user administration: validated users, a loading flag, the user id being
 * updated, message, error and validation-open flag.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicValidatedUser

data class MusicUserAdminUiState(
    val users: List<MusicValidatedUser> = emptyList(),
    val loading: Boolean = false,
    val updatingUserId: Int? = null,
    val message: String? = null,
    val error: String? = null,
    val validationOpen: Boolean = false
)
