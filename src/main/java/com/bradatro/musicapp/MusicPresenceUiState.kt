/*
 * Presence screen state: the user list, a loading flag and an optional error message.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicPresenceUser

data class MusicPresenceUiState(
    val users: List<MusicPresenceUser> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
)
