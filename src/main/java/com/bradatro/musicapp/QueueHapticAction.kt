/*
 * Runs the queue action through triggerQueueAction on the HapticFeedback instance and passes along
 * both the queue callback and the shared pulse state.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback

private class QueueHapticAction(
    private val haptics: HapticFeedback,
    private val onQueue: () -> Unit,
    private val queuePulse: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        haptics.triggerQueueAction(onQueue, queuePulse)
    }
}
