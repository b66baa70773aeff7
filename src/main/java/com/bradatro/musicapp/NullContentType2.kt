package com.bradatro.musicapp

// Default content type: every item has none.
internal class NullContentType2 : (Any?) -> Nothing? {
    /**
     * Null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
