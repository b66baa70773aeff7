/*
 * Holds a signup request id, the review action and an optional note, and when invoked passes all
 * three to reviewSignupRequest. The note may be null and is forwarded as is.
 */
package com.bradatro.musicapp.data

private class ReviewSignupRequestCall(
    private val requestId: Int,
    private val action: SignupReviewAction,
    private val reviewNote: String?,
) : suspend (MusicApi, String) -> SignupReviewResult {
    override suspend fun invoke(api: MusicApi, baseUrl: String): SignupReviewResult = api.reviewSignupRequest(
        requestId = requestId,
        action = action,
        reviewNote = reviewNote,
    )
}
