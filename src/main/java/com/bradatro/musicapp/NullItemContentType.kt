package com.bradatro.musicapp

// Default content type for list items: always null.
object NullItemContentType : (Any?) -> Nothing? {
    /**
     * The item is ignored, so every item shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
