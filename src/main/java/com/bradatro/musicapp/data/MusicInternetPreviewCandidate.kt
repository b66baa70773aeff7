/*
 * Pairs a track's title and artist with its webpage and audio URLs.
 */
package com.bradatro.musicapp.data

data class MusicInternetPreviewCandidate(
    val title: String,
    val artist: String,
    val webpageUrl: String,
    val audioUrl: String
)
