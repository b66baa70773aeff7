/*
 * Two-argument callback that forwards a String and a MusicDuplicateReviewDecision, in the same
 * order, to decideInternetDuplicateReview on the view model.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicDuplicateReviewDecision

internal class DecideInternetDuplicateReview(private val receiver: AppViewModel) : (String, MusicDuplicateReviewDecision) -> Unit {
    override fun invoke(p1: String, p2: MusicDuplicateReviewDecision) {
        receiver.decideInternetDuplicateReview(p1, p2)
    }
}
