package com.bradatro.musicapp

/**
 * Text may be null, so readers must handle its absence.
 */
data class ConnectionNoticeExpiryCandidate(
    val token: Long,
    val text: String?,
    val transient: Boolean
)
