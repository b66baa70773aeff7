/*
 * Helpers that turn stored media locations into playable URI strings and choose between an audio
 * and a video location, favouring on-device copies.
 */
package com.bradatro.musicapp.data

internal fun toPlaybackUri(value: String): String {
    val trimmed = value.trim()
    if (trimmed.isBlank()) return trimmed
    if (trimmed.startsWith("content://")) return trimmed
    if (trimmed.startsWith("file://")) return trimmed
    if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) return trimmed
    return "file://$trimmed"
}

internal fun isLocalUri(value: String): Boolean {
    val trimmed = value.trim()
    if (trimmed.isBlank()) return false
    return trimmed.startsWith("file://") || trimmed.startsWith("content://")
}

internal fun selectPlaybackUri(audioUrl: String, videoUrl: String, preferVideo: Boolean): String {
    val audio = audioUrl.trim()
    val video = videoUrl.trim()
    val audioLocal = isLocalUri(audio)
    val videoLocal = isLocalUri(video)
    return when {
        preferVideo && videoLocal -> video
        preferVideo && audioLocal -> audio
        !preferVideo && audioLocal -> audio
        !preferVideo && videoLocal -> video
        videoLocal -> video
        audioLocal -> audio
        // With no local copy, a non-blank video is used only when preferred; otherwise audio, then
        // video even if blank.
        preferVideo && video.isNotBlank() -> video
        audio.isNotBlank() -> audio
        else -> video
    }
}
