/*
 * A key function that ignores its item and always returns null.
 */
package com.bradatro.musicapp

object NullKeyFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
