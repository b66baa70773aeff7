/*
 * No-argument callback that calls refreshInternetDuplicateReviews on the held view model.
 */
package com.bradatro.musicapp

internal class RefreshInternetDuplicateReviews(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.refreshInternetDuplicateReviews()
    }
}
