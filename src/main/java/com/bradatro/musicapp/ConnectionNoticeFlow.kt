/*
 * Presents an app state flow as a flow of expiry candidates. Each collect call collects the source
 * again through ConnectionNoticeCollector.
 */
package com.bradatro.musicapp

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectionNoticeFlow(
    private val source: Flow<AppUiState>,
) : Flow<ConnectionNoticeExpiryCandidate> {
    override suspend fun collect(collector: FlowCollector<ConnectionNoticeExpiryCandidate>) {
        source.collect(ConnectionNoticeCollector(collector))
    }
}
