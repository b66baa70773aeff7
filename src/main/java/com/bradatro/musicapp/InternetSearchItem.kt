/*
 * Builds the internet-search list item by passing values to InternetSearchCard. Only the query
 * comes from AppUiState. The loading flag, error text, results, both feedback maps and the three
 * callbacks are passed in as parameters and forwarded unchanged.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.data.InternetSearchCandidate

@Composable
internal fun LazyItemScope.InternetSearchItem(
    state: AppUiState,
    internetSearchQuery: String,
    internetLoading: Boolean,
    internetError: String,
    internetResults: List<InternetSearchCandidate>,
    internetPreviewFeedback: Map<String, InternetActionFeedback>,
    internetDownloadFeedback: Map<String, InternetActionFeedback>,
    onSearchInternet: (String) -> Unit,
    onPreviewInternetCandidate: (InternetSearchCandidate) -> Unit,
    onDownloadInternetCandidate: (InternetSearchCandidate) -> Unit,
) {
    // Two query values reach the card: the current text from state.query and the caller's
    // internetSearchQuery.
    InternetSearchCard(
        query = state.query,
        internetSearchQuery = internetSearchQuery,
        internetLoading = internetLoading,
        internetError = internetError,
        internetResults = internetResults,
        previewFeedback = internetPreviewFeedback,
        downloadFeedback = internetDownloadFeedback,
        onSearchInternet = onSearchInternet,
        onPreviewInternetCandidate = onPreviewInternetCandidate,
        onDownloadInternetCandidate = onDownloadInternetCandidate
    )
}
