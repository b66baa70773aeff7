/*
 * Holds presence users with server time and online window; a no-argument instance has no users and
 * zero values.
 */
package com.bradatro.musicapp.data

data class MusicPresenceSnapshot(
    val users: List<MusicPresenceUser> = emptyList(),
    val serverTimeMs: Long = 0L,
    val onlineWindowSeconds: Int = 0,
)
