/*
 * Keeps hidden track ids in Compose state; replace, hide and restore each assign a whole new set,
 * so readers of ids see every change.
 */
package com.bradatro.musicapp.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class HiddenLibraryTrackIds(
    initialIds: Set<String>
) {
    var ids by mutableStateOf(initialIds.toSet())
        private set

    fun replace(next: Set<String>) {
        ids = next.toSet()
    }

    /**
     * Returns false without writing state when the id is already hidden, so callers know whether
     * anything changed.
     */
    fun hide(trackId: String): Boolean {
        if (trackId in ids) return false
        ids = ids + trackId
        return true
    }

    fun restore(trackId: String): Boolean {
        if (trackId !in ids) return false
        ids = ids - trackId
        return true
    }
}
