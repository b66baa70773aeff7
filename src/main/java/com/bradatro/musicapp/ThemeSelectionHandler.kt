/*
 * Applies a chosen theme preset: the in-memory selected id is updated first so Compose readers see
 * it, then it is persisted asynchronously under the selected_theme key.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

private class ThemeSelectionHandler(
    private val themePrefs: SharedPreferences,
    private val selectedThemeIdState: MutableState<String>
) : (MusicThemePreset) -> Unit {
    override fun invoke(preset: MusicThemePreset) {
        selectedThemeIdState.value = preset.id
        themePrefs.edit().putString("selected_theme", preset.id).apply()
    }
}
