/*
 * One member of a jam with owner and online flags, whose join and last-seen times default to zero.
 */
package com.bradatro.musicapp.data

data class MusicJamMember(
    val userId: Int,
    val username: String,
    val displayName: String = "",
    val isOwner: Boolean = false,
    val isOnline: Boolean = true,
    val joinedAtMs: Long = 0L,
    val lastSeenAtMs: Long = 0L
)
