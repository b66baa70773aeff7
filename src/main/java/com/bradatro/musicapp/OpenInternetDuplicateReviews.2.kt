package com.bradatro.musicapp

/**
 * Adapts the one-argument callback to a no-argument one by always passing an empty string.
 */
private class OpenInternetDuplicateReviews(
    private val onOpenInternetDuplicateReviews: (String) -> Unit
) : Function0<Unit> {
    override fun invoke() = onOpenInternetDuplicateReviews("")
}
