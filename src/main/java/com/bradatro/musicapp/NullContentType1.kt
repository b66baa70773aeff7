package com.bradatro.musicapp

// Default content type: every item has none.
internal class NullContentType1 : (Any?) -> Nothing? {
    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
