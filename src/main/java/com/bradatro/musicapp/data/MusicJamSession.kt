/*
 * Immutable value holding a session's owner, members, queue, history and playback state.
 */
package com.bradatro.musicapp.data

/**
 * Only id and code are required; revision defaults to -1 and staleRevision to false.
 */
data class MusicJamSession(
    val id: String,
    val code: String,
    val name: String = "",
    val ownerUserId: Int = 0,
    val ownerUsername: String = "",
    val members: List<MusicJamMember> = emptyList(),
    val queue: List<MusicJamQueueItem> = emptyList(),
    val history: List<MusicJamQueueItem> = emptyList(),
    val playback: MusicJamPlayback = MusicJamPlayback(),
    val revision: Long = -1L,
    val serverTimeMs: Long = 0L,
    val staleRevision: Boolean = false,
)
