/*
 * Pairs a reviewed signup request's id with its status as plain text.
 */
package com.bradatro.musicapp.data

data class SignupReviewResult(
    val requestId: Int,
    val status: String,
)
