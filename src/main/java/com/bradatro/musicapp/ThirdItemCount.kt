/*
 * Maps an item count to a third of it, rounding down, e.g. 8 gives 2.
 */
package com.bradatro.musicapp

internal object ThirdItemCount : (Int) -> Int {
    override fun invoke(itemCount: Int): Int = itemCount / 3
}
