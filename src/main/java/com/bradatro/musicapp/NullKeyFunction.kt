package com.bradatro.musicapp

import kotlin.jvm.internal.Lambda

/**
 * Key function that returns null for every item, whatever its type.
 */
object NullKeyFunction : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
