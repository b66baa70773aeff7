/*
 * Wraps a fixed progress fraction in a lambda that always returns it.
 */
package com.bradatro.musicapp

internal fun musicUploadFraction(fraction: Float): () -> Float = { fraction }
