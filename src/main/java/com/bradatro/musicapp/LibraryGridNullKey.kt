/*
 * Returns null for any item, ignoring its argument.
 */
package com.bradatro.musicapp

object LibraryGridNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
