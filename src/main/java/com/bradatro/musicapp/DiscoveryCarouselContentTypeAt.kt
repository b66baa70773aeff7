package com.bradatro.musicapp

// Maps an item index to the content type computed for the item at that position.
class DiscoveryCarouselContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Throws for an out-of-range index; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? {
		return contentType(items.get(index))
    }
}
