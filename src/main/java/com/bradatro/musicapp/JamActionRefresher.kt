package com.bradatro.musicapp

import kotlinx.coroutines.delay

/**
 * One delayed Jam refresh, tied to the epoch passed in at creation.
 */
internal class JamActionRefresher(
    private val model: AppViewModel,
    private val expectedJamEpoch: Long,
) {
    suspend operator fun invoke() {
        delay(750)
        // Skip the refresh if the Jam state epoch changed during the delay.
        if (model.jamStateEpoch.get() == expectedJamEpoch) {
            model.refreshJamInternal(false)
        }
    }
}
