/*
 * Long-press handler that plays haptic feedback, switches the shared selection mode on, and then
 * adds the pressed track's id through hide.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicTrack

// Long press turns on selection mode and marks the pressed track as selected.
internal class TrackLongPressSelectAction(
    private val haptics: HapticFeedback,
    private val selectedIdState: HiddenLibraryTrackIds,
    private val track: MusicTrack,
    private val selectionModeState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        setHiddenLibrarySelectionMode(selectionModeState, true)
        // Here hide marks the track as selected, and TrackSelectionToggleAction calls restore to
        // unmark it.
        selectedIdState.hide(track.id)
    }
}
