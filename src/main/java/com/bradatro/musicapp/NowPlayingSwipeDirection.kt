package com.bradatro.musicapp

/**
 * The direction of the last swipe on the Now Playing cover.
 */
internal enum class NowPlayingSwipeDirection {
    NEXT,
    PREV
}
