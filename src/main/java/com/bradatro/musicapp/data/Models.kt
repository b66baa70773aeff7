/*
 * Small helpers that keep track artwork, detect legacy private tracks, and decide jam playback
 * position, member presence and drift correction.
 */
package com.bradatro.musicapp.data

fun MusicTrack.preserveArtworkFrom(previous: MusicTrack): MusicTrack = copy(
    thumbnailUrl = thumbnailUrl.ifBlank { previous.thumbnailUrl },
    sourceWebpageUrl = sourceWebpageUrl.ifBlank { previous.sourceWebpageUrl },
    sourceVideoId = sourceVideoId.ifBlank { previous.sourceVideoId },
)

fun inferLegacyPersonalTrack(scope: String, contributorKind: String, contributorServerId: Int): Boolean {
    val kind = contributorKind.trim().lowercase()
    return scope.equals("private", ignoreCase = true) && (kind.isBlank() || kind == "local") && contributorServerId == 0
}

fun effectiveJamPositionMs(playback: MusicJamPlayback, serverTimeMs: Long): Long {
    val base = playback.positionMs.coerceAtLeast(0L)
    // Returns the stored position, clamped at zero, when paused, unstamped or not yet elapsed;
    // otherwise positionMs 10_000 updated at 5_000 and read at 7_000 gives 12_000.
    if (!playback.isPlaying || playback.updatedAtMs <= 0L || serverTimeMs <= playback.updatedAtMs) return base
    val elapsed = serverTimeMs - playback.updatedAtMs
    // Saturate instead of overflowing.
    return if (Long.MAX_VALUE - base >= elapsed) base + elapsed else Long.MAX_VALUE
}

/**
 * A non-null explicit flag wins; otherwise a member seen 30_000 ms before server time is online,
 * but a lastSeen in the future is not.
 */
fun resolveJamMemberOnline(
    explicitOnline: Boolean?,
    lastSeenAtMs: Long,
    serverTimeMs: Long,
    onlineWindowMs: Long = 45_000L,
): Boolean = explicitOnline ?: (
    lastSeenAtMs > 0L &&
        serverTimeMs > 0L &&
        onlineWindowMs >= 0L &&
        (serverTimeMs - lastSeenAtMs) in 0L..onlineWindowMs
    )

fun shouldCorrectJamPosition(
    localPositionMs: Long,
    targetPositionMs: Long,
    isPlaying: Boolean,
    revisionChanged: Boolean,
): Boolean {
    if (revisionChanged) return true
    val drift = kotlin.math.abs(localPositionMs - targetPositionMs)
    // A revision change always corrects; otherwise a drift of 1_000 ms corrects only while paused.
    val threshold = if (isPlaying) 4_000L else 350L
    return drift > threshold
}
