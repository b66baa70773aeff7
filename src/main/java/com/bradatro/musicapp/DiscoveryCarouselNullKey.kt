package com.bradatro.musicapp

// Default key selector for the discovery carousel items: no explicit key.
object DiscoveryCarouselNullKey : (Any?) -> Nothing? {
    /**
     * Always null, so no carousel item ever gets an explicit key.
     */
    override fun invoke(item: Any?): Nothing? = null
}
