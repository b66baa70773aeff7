/*
 * Binds a duplicate review to a decision callback, so that calling the action with no arguments
 * reports download-local for that review's ID.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicDuplicateReview
import com.bradatro.musicapp.data.MusicDuplicateReviewDecision

internal class DownloadLocalDecisionAction(
    private val onDecision: (reviewId: String, decision: MusicDuplicateReviewDecision) -> Unit,
    private val review: MusicDuplicateReview
) {
    operator fun invoke() {
        onDecision(review.reviewId, MusicDuplicateReviewDecision.DOWNLOAD_LOCAL)
    }
}
