package com.bradatro.musicapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** The home screen's internet dialogs: similar-download confirmation and duplicate reviews. */
@Composable
internal fun InternetDownloadDialogs(vm: AppViewModel, state: AppUiState) {
    state.pendingSimilarDownload?.let { pending ->
        SimilarInternetDownloadDialog(pending, remember(vm) { ConfirmSimilarInternetDownload(vm) }, remember(vm) { DismissSimilarInternetDownload(vm) })
    }
    if (state.internetDuplicateReviewDialogVisible) {
        InternetDuplicateReviewsDialog(
            state, remember(vm) { DecideInternetDuplicateReview(vm) }, remember(vm) { RefreshInternetDuplicateReviews(vm) },
            remember(vm) { DismissInternetDuplicateReviews(vm) }
        )
    }
}
