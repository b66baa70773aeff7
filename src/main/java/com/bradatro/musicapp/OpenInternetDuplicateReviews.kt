/*
 * String callback that forwards to openInternetDuplicateReviews, plus a same-named adapter
 * function.
 */
package com.bradatro.musicapp

internal class OpenInternetDuplicateReviews(private val receiver: AppViewModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        receiver.openInternetDuplicateReviews(p1)
    }
}

/**
 * Turns a String callback into a no-argument one that always passes an empty string.
 */
internal fun OpenInternetDuplicateReviews(
    onOpenInternetDuplicateReviews: (String) -> Unit
): () -> Unit = { onOpenInternetDuplicateReviews("") }
