package com.bradatro.musicapp

/**
 * Private to this file, so only code in this file can use it.
 */
internal enum class NowPlayingSwipeDirection {
    NEXT,
    PREV
}
