/*
 * Holds immutable state that pairs a dashboard with an optional run detail, plus loading flags and
 * separate general and detail error texts.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.CodexDashboard
import com.bradatro.musicapp.data.CodexRunDetail

/**
 * Every field has a default, so copy() can change one field and keep the rest.
 */
data class CodexAdminUiState(
    val dashboard: CodexDashboard = CodexDashboard(),
    val loading: Boolean = false,
    val selectedRunId: String = "",
    val detail: CodexRunDetail? = null,
    val detailLoading: Boolean = false,
    val controlUpdating: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    val detailError: String? = null
)
