/*
 * Wraps a swipe-to-dismiss state as a zero-argument function; each call reads currentValue afresh,
 * so callers see the latest swipe position.
 */
package com.bradatro.musicapp

import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue

private class SimpleTrackCurrentValue(private val dismissState: SwipeToDismissBoxState) :
    () -> SwipeToDismissBoxValue {
    override fun invoke(): SwipeToDismissBoxValue = dismissState.currentValue
}
