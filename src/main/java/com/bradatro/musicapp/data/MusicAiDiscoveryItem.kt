/*
 * One suggested track: artist and title are required, and the other fields default to empty, zero
 * or region "us".
 */
package com.bradatro.musicapp.data

data class MusicAiDiscoveryItem(
    val artist: String,
    val title: String,
    val album: String = "",
    val region: String = "us",
    val provider: String = "",
    val rank: Int = 0,
    val sourceUrl: String = "",
    val matchScore: Double = 0.0,
    val query: String = "",
)
