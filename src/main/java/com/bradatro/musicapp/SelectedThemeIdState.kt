/*
 * Builds a factory that creates Compose state holding the resolved ID of the saved theme.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private fun selectedThemeIdState(themePrefs: SharedPreferences): () -> MutableState<String> = {
    mutableStateOf(
        resolveMusicThemePreference(themePrefs.getString("selected_theme", null)).id
    )
}
