package com.bradatro.musicapp.data

/**
 * File-private holder pairing a track with its score and tieBreaker.
 */
private data class ScoredTrack(
    val track: MusicTrack,
    val score: Int,
    val tieBreaker: Float,
)
