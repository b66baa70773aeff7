/*
 * Turns an item-based content type function into an index lookup over a fixed list.
 */
package com.bradatro.musicapp

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
