/*
 * Pairs a review id with an account fingerprint as one immutable value.
 */
package com.bradatro.musicapp

data class DuplicateReviewLaunch(
    val reviewId: String,
    val accountFingerprint: String
)
