/*
 * Switches the library between cover and list layouts as a no-argument callback, handing
 * updateLibraryViewMode the preferences, haptics, mode-name state and the chosen next mode.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback

internal class CycleLibraryViewModeAction(
    private val libraryViewMode: LibraryViewMode,
    private val libraryUiPrefs: SharedPreferences,
    private val haptics: HapticFeedback,
    private val libraryViewModeName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        updateLibraryViewMode(
            libraryUiPrefs = libraryUiPrefs,
            haptics = haptics,
            libraryViewModeName = libraryViewModeName,
            nextMode = if (libraryViewMode == LibraryViewMode.COVERS) {
                LibraryViewMode.LIST
            } else {
                LibraryViewMode.COVERS
            },
        )
    }
}
