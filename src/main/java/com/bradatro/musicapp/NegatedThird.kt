/*
 * Returns minus a third of an integer, truncated toward zero: 7 gives -2.
 */
package com.bradatro.musicapp

internal data object NegatedThird : (Int) -> Int {
    override fun invoke(value: Int): Int = -value / 3
}
