/*
 * Collects the values of a row's swipe-to-dismiss state and turns the two dismissed directions
 * into actions. The callbacks are read through State holders at emit time, so the collector always
 * calls whichever ones were stored most recently.
 */
package com.bradatro.musicapp

import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.flow.FlowCollector

// Swiping right queues the track, swiping left hides it; the row snaps back either way.
private class SwipeDismissCollector(
    private val dismissState: SwipeToDismissBoxState,
    private val haptics: HapticFeedback,
    private val latestQueueAction: State<() -> Unit>,
    private val queuePulse: MutableState<Boolean>,
    private val latestHideAction: State<(() -> Unit)?>,
) : FlowCollector<SwipeToDismissBoxValue> {
    override suspend fun emit(value: SwipeToDismissBoxValue) {
        when (value) {
            SwipeToDismissBoxValue.StartToEnd -> {
                // reset suspends until the row is back at Settled, so the haptics, queue callback
                // and pulse run only after it returns.
                dismissState.reset()
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                latestQueueAction.value()
                queuePulse.value = true
            }
            SwipeToDismissBoxValue.EndToStart -> {
                dismissState.reset()
                // The hide action may be null, in which case this swipe only resets the row.
                latestHideAction.value?.invoke()
            }
            SwipeToDismissBoxValue.Settled -> Unit
        }
    }
}
