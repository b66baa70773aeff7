package com.bradatro.musicapp

import com.bradatro.musicapp.downloadreview.reviewActionAuthorized

internal fun MainActivity.openDuplicateReviewIfAuthorized(
    vm: AppViewModel,
    duplicateReviewRequest: DuplicateReviewLaunch?,
    uiState: AppUiState
) {
    val request = duplicateReviewRequest ?: return
    // While logged out the request is kept, so it can run after login.
    if (!uiState.loggedIn) return
    // Cleared even if authorization fails below, so a rejected request is not retried.
    incomingDuplicateReview.value = null
    // Falls back to the configured base URL when no active one is set
    val activeBaseUrl = uiState.activeBaseUrl.ifBlank { uiState.baseUrl }
    if (reviewActionAuthorized(request.accountFingerprint, activeBaseUrl, uiState.username))
        vm.openInternetDuplicateReviews(request.reviewId)
}
