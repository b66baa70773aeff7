/*
 * Wraps toggleCoverLabels as a no-argument callback bound to the preferences, haptics and shared
 * cover-label visibility state given at construction.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback

internal class ToggleCoverLabelsAction(
    private val libraryUiPrefs: SharedPreferences,
    private val haptics: HapticFeedback,
    private val coverLabelsVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        toggleCoverLabels(libraryUiPrefs, haptics, coverLabelsVisible)
    }
}
