/*
 * Fills the server draft from the current base URL, asks for the server list to be refreshed, and
 * then opens the server switcher.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.normalizeMusicServerBaseUrl

private class RefreshServersFromDraft(
    private val appState: AppUiState,
    private val onRefreshServers: () -> Unit,
    private val serverDraft: androidx.compose.runtime.MutableState<String>,
    private val showServerSwitcher: androidx.compose.runtime.MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // If normalizing gives a blank result, the draft falls back to the raw base URL with
        // whitespace trimmed.
        serverDraft.value = normalizeMusicServerBaseUrl(appState.baseUrl).ifBlank { appState.baseUrl.trim() }
        onRefreshServers()
        showServerSwitcher.value = true
    }
}
