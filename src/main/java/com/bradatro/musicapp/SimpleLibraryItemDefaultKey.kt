/*
 * Key function that returns null for every item, whatever its value.
 */
package com.bradatro.musicapp

private object SimpleLibraryItemDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
