package com.bradatro.musicapp

// Lazy list content type used when none is given: always null.
private object NoTagItemType : (kotlin.Any?) -> Any? {
    /**
     * Every item then shares one content type, so item slots are interchangeable.
     */
    override fun invoke(_unused: kotlin.Any?) = null
}
