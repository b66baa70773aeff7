package com.bradatro.musicapp.data

data class MusicAiTrackRef(
    val scope: String,
    val path: String,
    val artist: String,
    val title: String,
    val genre: String = "other",
    val energy: String = "media",
    val score: Double = 0.0,
    val plays: Int = 0,
    val lastEventType: String = "",
    val lastEventAt: String = "",
    val cover: String? = null,
    val thumbnailUrl: String? = null,
) {
    /**
     * Recomputed on each read; scope "lib" with path "a/b.mp3" gives "lib:a/b.mp3".
     */
    val trackId: String get() = "$scope:$path"
}
