/*
 * Records that the user dismissed the update offered at startup, saving its version code to
 * preferences and also setting it in Compose state so the UI sees it at once.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import com.bradatro.musicapp.data.UpdateInfo

private class DismissUpdateAction(
    private val releasePrefs: SharedPreferences,
    private val startupUpdateInfo: UpdateInfo,
    private val dismissedUpdateVersionCode: MutableState<Long>
) : Function0<Unit> {
    override fun invoke() {
        releasePrefs.edit().putLong("dismissed_update_version_code", startupUpdateInfo.versionCode).apply()
        dismissedUpdateVersionCode.value = startupUpdateInfo.versionCode
    }
}
