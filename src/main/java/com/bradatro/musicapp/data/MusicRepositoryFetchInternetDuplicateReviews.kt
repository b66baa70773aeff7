package com.bradatro.musicapp.data

/**
 * The status string reaches fetchInternetDuplicateReviews exactly as given at construction.
 */
private class MusicRepositoryFetchInternetDuplicateReviews(
    private val status: String
) {
    suspend operator fun invoke(
        api: MusicApi,
        token: String
    ): List<MusicDuplicateReview> = api.fetchInternetDuplicateReviews(status)
}
