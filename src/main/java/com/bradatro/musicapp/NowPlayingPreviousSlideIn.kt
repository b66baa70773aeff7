/*
 * Returns minus a third of delta with integer truncation, so delta 100 yields -33.
 */
package com.bradatro.musicapp

internal fun nowPlayingPreviousSlideIn(): (Int) -> Int = { delta -> -delta / 3 }
