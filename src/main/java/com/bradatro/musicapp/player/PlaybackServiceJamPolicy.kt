package com.bradatro.musicapp.player

// Rules PlaybackService applies to the Jam bridge and to the upcoming-audio prefetch.

/** Position published when a track ends: its duration when known, else where the player stopped. */
internal fun jamTerminalPlaybackPositionMs(durationMs: Long, positionMs: Long): Long =
    if (durationMs > 0L) durationMs else positionMs.coerceAtLeast(0L)

/** A play/pause toggle pauses a playing Jam and plays a paused one. */
internal fun jamToggleTransportAction(isPlaying: Boolean): JamTransportAction =
    if (isPlaying) JamTransportAction.PAUSE else JamTransportAction.PLAY

/** Commands from this app (which talks to the Jam itself) or the media notification run locally. */
internal fun shouldBypassJamPlayerCommand(sameApplication: Boolean, systemMediaController: Boolean): Boolean =
    sameApplication || systemMediaController

/**
 * A seek publishes its target and next/previous start the new item at 0. Play and pause keep the
 * master's own position when it gave one; otherwise the Jam's current position.
 */
internal fun jamTransportPositionMs(
    requestedPositionMs: Long,
    jamPositionMs: Long,
    action: JamTransportAction,
    isMaster: Boolean,
): Long = when (action) {
    JamTransportAction.SEEK -> requestedPositionMs.coerceAtLeast(0L)
    JamTransportAction.NEXT, JamTransportAction.PREVIOUS -> 0L
    else -> if (isMaster && requestedPositionMs > 0L) requestedPositionMs else jamPositionMs.coerceAtLeast(0L)
}

/** The service polls only for a Jam that the foreground app is not already following. */
internal fun shouldPlaybackServicePollJam(hasJamHint: Boolean, hasForegroundHandler: Boolean): Boolean =
    hasJamHint && !hasForegroundHandler

/** A pending transition is published while the server is still on its base revision and elsewhere. */
internal fun shouldPublishPendingMasterTransition(
    pendingMediaId: String,
    pendingBaseRevision: Long,
    sessionResolvedTrackId: String,
    sessionRevision: Long,
): Boolean = pendingMediaId.isNotBlank() &&
    sessionResolvedTrackId != pendingMediaId &&
    sessionRevision <= pendingBaseRevision

/** The next [limit] distinct streamed (http/https) uris after the current item. */
internal fun selectUpcomingAudioPrefetchUris(uris: List<String>, currentIndex: Int, limit: Int): List<String> =
    uris.drop(currentIndex.coerceAtLeast(-1) + 1)
        .filter { it.startsWith("http://", ignoreCase = true) || it.startsWith("https://", ignoreCase = true) }
        .distinct()
        .take(limit)
