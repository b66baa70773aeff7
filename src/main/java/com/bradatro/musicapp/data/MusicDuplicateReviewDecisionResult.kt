/*
 * Reports a review decision's outcome; skipped defaults to false and downloadResult to null.
 */
package com.bradatro.musicapp.data

data class MusicDuplicateReviewDecisionResult(
    val reviewId: String,
    val status: String,
    val decision: String,
    val skipped: Boolean = false,
    val downloadResult: MusicInternetDownloadResult? = null,
)
