/*
 * Maps an item count to half of it, rounding down, e.g. 7 gives 3.
 */
package com.bradatro.musicapp

internal object HalfItemCount : (Int) -> Int {
    override fun invoke(itemCount: Int): Int = itemCount / 2
}
