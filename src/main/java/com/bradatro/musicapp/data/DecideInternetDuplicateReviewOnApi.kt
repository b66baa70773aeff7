/*
 * Private suspend wrapper that sends a duplicate-review decision for one review id and returns its
 * decision result.
 */
package com.bradatro.musicapp.data

private suspend fun MusicApi.decideInternetDuplicateReviewOnApi(reviewId: String, decision: MusicDuplicateReviewDecision): MusicDuplicateReviewDecisionResult {
    return decideInternetDuplicateReview(reviewId, decision)
}
