/*
 * Fetches the MusicDuplicateReview entries for the stored status string via
 * MusicApi.fetchInternetDuplicateReviews.
 */
package com.bradatro.musicapp.data

private class FetchInternetDuplicateReviewsCall(
    private val status: String
) {
    suspend operator fun invoke(
        api: MusicApi,
        baseUrl: String
    ): List<MusicDuplicateReview> = api.fetchInternetDuplicateReviews(status)
}
