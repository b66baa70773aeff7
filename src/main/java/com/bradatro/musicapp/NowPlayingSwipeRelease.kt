/*
 * On drag release, picks a track change from the accumulated horizontal offset and records its
 * direction. It then resets the offset.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal fun nowPlayingSwipeRelease(
    dragOffsetX: MutableState<Float>,
    onNext: () -> Unit,
    onPrev: () -> Unit,
    swipeDirection: MutableState<NowPlayingSwipeDirection>,
): () -> Unit = {
    when {
        // Both thresholds are inclusive: -80 goes to next and 80 goes to previous. Any offset
        // strictly between them only triggers the reset.
        dragOffsetX.value <= -80f -> {
            swipeDirection.value = NowPlayingSwipeDirection.NEXT
            onNext()
        }
        dragOffsetX.value >= 80f -> {
            swipeDirection.value = NowPlayingSwipeDirection.PREV
            onPrev()
        }
    }
    dragOffsetX.value = 0f
}
