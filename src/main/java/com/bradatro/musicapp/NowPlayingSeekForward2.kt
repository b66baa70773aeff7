package com.bradatro.musicapp

/**
 * A plain third, truncated toward zero: 8 gives 2, -8 gives -2.
 */
internal fun nowPlayingSeekForward2(): (Int) -> Int = { delta -> delta / 3 }
