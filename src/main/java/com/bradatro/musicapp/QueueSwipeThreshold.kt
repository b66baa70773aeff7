/*
 * Maps a width to the swipe confirmation distance by calling queueSwipeConfirmationThreshold.
 */
package com.bradatro.musicapp

private object QueueSwipeThreshold : (Float) -> Float {
    override fun invoke(width: Float): Float = queueSwipeConfirmationThreshold(width)
}
