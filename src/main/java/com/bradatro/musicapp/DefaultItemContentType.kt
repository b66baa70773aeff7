package com.bradatro.musicapp

// Default content type for list items: no type
object DefaultItemContentType : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
