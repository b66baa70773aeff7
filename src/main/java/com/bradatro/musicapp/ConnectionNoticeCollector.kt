/*
 * Turns each emitted app state into an expiry candidate holding its notice token, text and
 * transient flag, and passes it downstream.
 */
package com.bradatro.musicapp

import kotlinx.coroutines.flow.FlowCollector

class ConnectionNoticeCollector<T>(
    private val collector: FlowCollector<ConnectionNoticeExpiryCandidate>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException for any value that is not an AppUiState, whatever T
        // is declared as.
        val state = value as AppUiState
        collector.emit(
            ConnectionNoticeExpiryCandidate(
                token = state.connectionNoticeToken,
                text = state.connectionNotice,
                transient = state.connectionNoticeTransient,
            ),
        )
    }
}
