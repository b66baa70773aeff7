/*
 * Binds one track to the hide-from-library routine so it can serve as a no-argument handler. Each
 * invoke passes the preferences, the hidden-id holder, the haptics and the undo-target list,
 * together with the track, to hideTrackFromLibrary.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicTrack

internal class HideTrackFromLibraryAction(
    private val track: MusicTrack,
    private val libraryUiPrefs: SharedPreferences,
    private val hiddenTrackIdState: HiddenLibraryTrackIds,
    private val haptics: HapticFeedback,
    private val hiddenTrackUndoTargets: MutableState<List<MusicTrack>>,
) : () -> Unit {
    override fun invoke() {
        hideTrackFromLibrary(libraryUiPrefs, hiddenTrackIdState, haptics, hiddenTrackUndoTargets, track)
    }
}
