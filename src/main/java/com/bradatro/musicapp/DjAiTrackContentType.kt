/*
 * Adapts an item-based content type function to an index lookup, and index must be within items.
 */
package com.bradatro.musicapp


internal class DjAiTrackContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType.invoke(item)
    }

}
