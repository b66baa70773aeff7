/*
 * Computes shuffle and repeat toggles so their results never combine shuffle with any repeat mode.
 * A queue signature string changes whenever track order or any track's id or URLs change.
 */
package com.bradatro.musicapp

import androidx.media3.common.Player
import com.bradatro.musicapp.data.MusicTrack

internal fun modesAfterShuffleToggle(shuffleEnabled: Boolean, repeatMode: Int): PlaybackModes {
    val nextShuffle = !shuffleEnabled
    return PlaybackModes(
        shuffleEnabled = nextShuffle,
        // Turning shuffle on also turns repeat off.
        repeatMode = if (nextShuffle) Player.REPEAT_MODE_OFF else repeatMode
    )
}

internal fun modesAfterRepeatToggle(shuffleEnabled: Boolean, repeatMode: Int): PlaybackModes {
    // Cycles OFF to ALL to ONE; ONE and any other value go back to OFF.
    val nextRepeat = when (repeatMode) {
        Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
        Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
        else -> Player.REPEAT_MODE_OFF
    }
    return PlaybackModes(
        // Entering repeat-all/repeat-one returns to manual queue order.
        shuffleEnabled = if (nextRepeat == Player.REPEAT_MODE_OFF) shuffleEnabled else false,
        repeatMode = nextRepeat
    )
}

/**
 * Tracks (1,a,b) and (2,c,d) give the fields joined by U+0001 within a track and "|" between
 * tracks.
 */
internal fun playbackQueueSignature(items: List<MusicTrack>): String {
    return items.joinToString("|") { "${it.id}\u0001${it.audioUrl}\u0001${it.url}" }
}

internal fun canReconcileQueueWithoutRestart(
    currentMediaId: String?,
    currentPlayableUri: String?,
    desiredCurrentMediaId: String?,
    desiredCurrentPlayableUri: String?
): Boolean {
    // False whenever either current value is null or blank, even if the desired values are too.
    return !currentMediaId.isNullOrBlank() &&
        currentMediaId == desiredCurrentMediaId &&
        !currentPlayableUri.isNullOrBlank() &&
        currentPlayableUri == desiredCurrentPlayableUri
}
