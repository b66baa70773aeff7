/*
 * Maps a grid index to a content type by fetching that item from the list and passing it to the
 * item-based function.
 */
package com.bradatro.musicapp

private class SimpleLibraryItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = index.let { position -> contentType(items.get(position)) }
}
