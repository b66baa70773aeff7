/*
 * No-argument callback that calls dismissInternetDuplicateReviews on the held view model.
 */
package com.bradatro.musicapp

internal class DismissInternetDuplicateReviews(private val receiver: AppViewModel) : () -> Unit {
    override fun invoke() {
        receiver.dismissInternetDuplicateReviews()
    }
}
