/*
 * Maps n to (-n) / 3 with truncating integer division. For example, 10 gives -3 and -7 gives 2.
 */
package com.bradatro.musicapp

internal object SimpleLibraryNegativeThirdStep : (Int) -> Int {
    override fun invoke(it: Int): Int = -it / 3
}
