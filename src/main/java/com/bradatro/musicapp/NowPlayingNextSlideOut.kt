/*
 * Returns minus a third of delta, so delta 90 yields -30.
 */
package com.bradatro.musicapp

internal fun nowPlayingNextSlideOut(): (Int) -> Int = { delta -> -delta / 3 }
