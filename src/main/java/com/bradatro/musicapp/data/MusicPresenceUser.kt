package com.bradatro.musicapp.data

/**
 * Tento tvar popisuje jednoho uživatele, který je právě online v aplikaci.
 */
data class MusicPresenceUser(
    val userId: Int,
    val username: String,
    val displayName: String = "",
    val isAdmin: Boolean = false,
    val isCurrentUser: Boolean = false,
    val lastSeenAtMs: Long = 0,
    val currentTrackTitle: String = "",
    val isPlaying: Boolean = false
)
