/*
 * Handles a selection gesture on a track row: in selection mode it toggles this track, otherwise
 * it gives long-press haptic feedback and starts selection.
 */
package com.bradatro.musicapp

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

internal class SimpleTrackSelectionClick(
    private val selectionMode: Boolean,
    private val onToggleSelection: () -> Unit,
    private val haptics: HapticFeedback,
    private val onStartSelection: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (selectionMode) {
            onToggleSelection()
        } else {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            onStartSelection()
        }
    }
}
