/*
 * Screen state for a jam session; every field has a default, so JamUiState() is the idle state
 * with no session or messages.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicJamSession

data class JamUiState(
    val session: MusicJamSession? = null,
    val loading: Boolean = false,
    val actionInFlight: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    val pendingAction: String? = null,
    val actionFailure: String? = null
)
