/*
 * Decides whether a login may go offline and whether the device should use scoped downloads.
 */
package com.bradatro.musicapp.data

import android.os.Build

fun canUseOfflineLogin(snapshot: OfflineLoginSnapshot): Boolean {
    if (snapshot.cachedTracksCount <= 0) return false
    if (snapshot.savedUsername.isBlank() || snapshot.savedPassword.isBlank()) return false
    // The typed credentials must match the saved pair exactly, and blank saved values were already
    // refused.
    return snapshot.username == snapshot.savedUsername &&
        snapshot.password == snapshot.savedPassword
}

fun supportsScopedDownloads(): Boolean {
    return shouldUseScopedDownloads(Build.VERSION.SDK_INT)
}

/**
 * Q is API level 29, so level 29 and above return true.
 */
internal fun shouldUseScopedDownloads(sdkInt: Int): Boolean {
    return sdkInt >= Build.VERSION_CODES.Q
}
