package com.bradatro.musicapp

import kotlin.jvm.internal.Lambda

class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Lambda<Any>(1), (Int) -> Any {
    /**
     * Turns a per-item key into an index lookup; the index must lie within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
