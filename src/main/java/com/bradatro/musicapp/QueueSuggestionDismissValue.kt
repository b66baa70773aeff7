/*
 * Reads the swipe-to-dismiss state's current value on every call instead of capturing it once, so
 * each read sees the latest value.
 */
package com.bradatro.musicapp

import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue

private class QueueSuggestionDismissValue(
    private val dismissState: SwipeToDismissBoxState
) : () -> SwipeToDismissBoxValue {
    override fun invoke(): SwipeToDismissBoxValue = dismissState.currentValue
}
