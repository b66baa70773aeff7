package com.bradatro.musicapp

// Maps an item index to the key computed for the item at that position.
class DiscoveryCarouselKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index falls outside the items list.
     */
    override fun invoke(index: Int): Any {
		return key(items.get(index))
    }
}
