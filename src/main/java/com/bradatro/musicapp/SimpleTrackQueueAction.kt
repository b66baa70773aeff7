/*
 * Packages haptics, the queue callback and the pulse state into a zero-argument function that
 * forwards all three to simpleTrackRowTriggerQueueAction on each call.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback

private class SimpleTrackQueueAction(
    private val haptics: HapticFeedback,
    private val onQueue: () -> Unit,
    private val queuePulse: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        simpleTrackRowTriggerQueueAction(haptics, onQueue, queuePulse)
    }
}
