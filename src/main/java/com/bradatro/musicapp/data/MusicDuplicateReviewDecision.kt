/*
 * Pairs each review decision with the lowercase string kept in wireValue.
 */
package com.bradatro.musicapp.data

enum class MusicDuplicateReviewDecision(
    val wireValue: String,
) {
    DOWNLOAD_LOCAL("download_local"),
    OMIT("omit"),
}
