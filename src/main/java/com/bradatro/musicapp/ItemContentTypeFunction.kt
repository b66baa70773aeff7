package com.bradatro.musicapp

import kotlin.jvm.internal.Lambda

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : Lambda<Any>(1), (Int) -> Any {
    /**
     * Turns a per-item content type into an index lookup; the index must lie within items.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
