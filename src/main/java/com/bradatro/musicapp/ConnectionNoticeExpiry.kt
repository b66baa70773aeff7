/*
 * Waits out the notice duration for a transient, non-blank notice, then clears it from the model
 * state if shouldExpireConnectionNotice still approves it against the current state.
 */
package com.bradatro.musicapp

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal class ConnectionNoticeExpiry(private val model: AppViewModel) {
    suspend operator fun invoke(candidate: ConnectionNoticeExpiryCandidate) {
        // Notices that are not transient, or are blank, are never cleared here.
        if (!candidate.transient || candidate.text.isNullOrBlank()) return

        delay(CONNECTION_NOTICE_DURATION_MS)
        // update reruns the lambda if the state changes concurrently, so the decision uses the
        // latest state rather than the one seen before the delay.
        model._state.update { current ->
            val expiredVisibleText =
                current.fallbackActive && !isLanConnectionEndpoint(current.activeBaseUrl)
            if (shouldExpireConnectionNotice(
                    candidate.token,
                    current.connectionNoticeToken,
                    candidate.text,
                    current.connectionNotice,
                    current.connectionNoticeTransient,
                    expiredVisibleText,
                )
            ) {
                current.copy(
                    connectionNotice = null,
                    connectionNoticeTransient = false,
                )
            } else {
                current
            }
        }
    }
}
