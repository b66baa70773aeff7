/*
 * Marks the current build's releases as seen: it saves BuildConfig.VERSION_CODE as the last seen
 * version in preferences, then empties the highlights state.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

private class MarkReleasesSeenAction(
    private val releasePrefs: SharedPreferences,
    private val highlightsState: MutableState<List<MusicReleaseHighlight>>
) : Function0<Unit> {
    override fun invoke() {
        releasePrefs.edit().putLong("last_seen_version_code", BuildConfig.VERSION_CODE.toLong()).apply()
        highlightsState.value = emptyList()
    }
}
