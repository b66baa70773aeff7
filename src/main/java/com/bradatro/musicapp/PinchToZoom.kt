/*
 * Tracks one touch sequence in the Initial pass, so it sees events before children do, from the
 * first down until every pointer lifts. While two or more pointers are down, it multiplies each
 * event's zoom into a running factor, shows it as a preview, and may switch the grid size.
 */
package com.bradatro.musicapp

import android.content.SharedPreferences
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.pinchToZoom(
    pinchPreviewZoom: MutableFloatState,
    libraryGridSizeName: MutableState<String>,
    libraryUiPrefs: SharedPreferences,
    haptics: HapticFeedback,
) {
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    var lastZoom = 1f
    var gestureConsumed = false

    do {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val pressed = event.changes.count { it.pressed }
        if (pressed >= 2) {
            val zoom = event.calculateZoom()
            // Non-finite or non-positive zooms are skipped, which keeps the product positive. For
            // example, 1.2 then 1.25 gives lastZoom 1.5.
            if (zoom.isFinite() && zoom > 0f) {
                lastZoom *= zoom
                setPinchPreviewZoom(pinchPreviewZoom, lastZoom)
                val current = libraryGridSizeFromName(getLibraryGridSizeName(libraryGridSizeName))
                val next = libraryGridSizeForZoom(current, lastZoom)
                if (next != current) {
                    updateLibraryGridSize(libraryUiPrefs, haptics, libraryGridSizeName, next)
                    // After a size step, the factor restarts at 1, so the next step needs a fresh
                    // pinch measured from the new size.
                    setPinchPreviewZoom(pinchPreviewZoom, 1f)
                    lastZoom = 1f
                }
            }
            event.changes.forEach { it.consume() }
            gestureConsumed = true
        } else if (gestureConsumed) {
            // Fingers left down after a pinch stay consumed, so children do not react to them.
            event.changes.forEach { if (it.pressed) it.consume() }
        }
    } while (event.changes.any { it.pressed })
    // The preview returns to 1 once all pointers lift, whether or not the size changed.
    setPinchPreviewZoom(pinchPreviewZoom, 1f)
}
