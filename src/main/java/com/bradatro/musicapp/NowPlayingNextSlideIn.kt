/*
 * Returns a third of delta, truncated toward zero, so delta 90 yields 30.
 */
package com.bradatro.musicapp

internal fun nowPlayingNextSlideIn(): (Int) -> Int = { delta -> delta / 3 }
