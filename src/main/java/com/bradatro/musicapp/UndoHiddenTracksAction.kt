/*
 * Undoes a hide as a no-argument callback: restoreTracksToLibrary receives the captured tracks
 * with the preferences, hidden-id holder and haptics, then the pending undo-target list is
 * emptied.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback

import com.bradatro.musicapp.data.HiddenLibraryTrackIds
import com.bradatro.musicapp.data.MusicTrack

internal class UndoHiddenTracksAction(
    private val tracks: List<MusicTrack>,
    private val libraryUiPrefs: SharedPreferences,
    private val hiddenTrackIdState: HiddenLibraryTrackIds,
    private val haptics: HapticFeedback,
    private val hiddenTrackUndoTargets: MutableState<List<MusicTrack>>,
) : () -> Unit {
    override fun invoke() {
        restoreTracksToLibrary(libraryUiPrefs, hiddenTrackIdState, haptics, tracks)
        // Cleared only after the restore call returns; if that call throws, the undo targets stay
        // set.
        hiddenTrackUndoTargets.value = emptyList()
    }
}
