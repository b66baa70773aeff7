/*
 * Launches the notification permission request only when the permission is required and missing.
 */
package com.bradatro.musicapp

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat

internal fun ComponentActivity.requestNotificationPermission(
    notificationLauncher: ManagedActivityResultLauncher<String, Boolean>
) {
    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
    // skip the request, and a permission already granted skips it too.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
}
