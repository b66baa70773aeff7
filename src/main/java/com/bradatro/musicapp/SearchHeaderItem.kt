/*
 * Builds the search header list item by copying the query and the filter flags from AppUiState
 * into SearchHeader. It forwards the toggle callbacks and showOffline unchanged. Density changes
 * are written as names into the densityName state.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
private fun LazyItemScope.SearchHeaderItem(
    state: AppUiState,
    resultDensity: SearchResultDensity,
    onQuery: (String) -> Unit,
    onToggleSearchOnline: (Boolean) -> Unit,
    onToggleFavorites: (Boolean) -> Unit,
    onToggleDownloaded: (Boolean) -> Unit,
    onToggleVideoMode: (Boolean) -> Unit,
    densityName: MutableState<String>,
    showOffline: Boolean,
) {
    // The density updater is remembered with densityName as its key. One instance is reused across
    // recompositions, and a new one is made only when a different MutableState is passed in.
    SearchHeader(
        query = state.query,
        searchOnlineEnabled = state.searchOnlineEnabled,
        onlyFavorites = state.onlyFavorites,
        onlyDownloaded = state.onlyDownloaded,
        offlineFilterForced = state.offlineFilterForced,
        videoMode = state.videoMode,
        resultDensity = resultDensity,
        onQuery = onQuery,
        onToggleSearchOnline = onToggleSearchOnline,
        onToggleFavorites = onToggleFavorites,
        onToggleDownloaded = onToggleDownloaded,
        onToggleVideoMode = onToggleVideoMode,
        onResultDensity = remember(densityName) { SearchResultDensityNameUpdater(densityName) },
        showOffline = showOffline
    )
}
