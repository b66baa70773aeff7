/*
 * Content type function that ignores its item and returns null for every entry.
 */
package com.bradatro.musicapp

object QueueItemsNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
