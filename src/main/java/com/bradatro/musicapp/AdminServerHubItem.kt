/*
 * Renders the admin hub inside a lazy list: it feeds AdminServerHub counts read from AppUiState,
 * plus a remembered AdminDestinationSelected that writes the chosen destination into shared state.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AdminServerHubItem(
    private val state: AppUiState,
    private val adminDestinationName: MutableState<String>,
    private val onLoadCodexDashboard: Function0<Unit>,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // A null smtpSettings counts as not configured, and remember rebuilds the callback only
        // when the state holder or the loader changes.
        AdminServerHub(userCount = state.userAdmin.users.size, downloadCount = state.downloadHistory.items.size, signupCount = state.signupAdmin.requests.size, smtpConfigured = state.smtpSettings?.passwordConfigured == true, codexTrackCount = state.codexAdmin.dashboard.trackCount, codexTokenCount = state.codexAdmin.dashboard.totalTokens, onOpenDestination = remember(adminDestinationName, onLoadCodexDashboard) { AdminDestinationSelected(onLoadCodexDashboard, adminDestinationName) })
    }
}
