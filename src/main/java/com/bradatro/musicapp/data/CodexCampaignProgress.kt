/*
 * Holds campaign progress counts for catalog tracks; every field defaults to unavailable, zero or
 * empty.
 */
package com.bradatro.musicapp.data

data class CodexCampaignProgress(
    val available: Boolean = false,
    val catalogTracks: Int = 0,
    val reviewedTracks: Int = 0,
    val appliedTracks: Int = 0,
    val proposedTracks: Int = 0,
    val insufficientTracks: Int = 0,
    val pendingTracks: Int = 0,
    val reviewedPercent: Float = 0f,
    val message: String = ""
)
