/*
 * Turns an item-based key function into an index lookup over a fixed list.
 */
package com.bradatro.musicapp

class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
