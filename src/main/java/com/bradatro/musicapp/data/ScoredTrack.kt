package com.bradatro.musicapp.data

/**
 * Holder pairing a track with its score and tieBreaker.
 */
internal data class ScoredTrack(
    val track: MusicTrack,
    val score: Int,
    val tieBreaker: Float,
)
