/*
 * Turns an index into a key by applying the item-based key function to items[index].
 */
package com.bradatro.musicapp


internal class DjAiTrackKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(item)
    }

}
