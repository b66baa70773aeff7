package com.bradatro.musicapp

private class SimpleLibraryItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps a grid index to its item, then to that item's key; the index must be within items.
     */
    override fun invoke(index: Int): Any? = index.let { position -> key(items.get(position)) }
}
