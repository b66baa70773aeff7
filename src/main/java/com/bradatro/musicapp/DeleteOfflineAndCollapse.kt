/*
 * Passes the track's id to the delete-offline callback, then runs the collapse callback, so the
 * deletion is requested before the menu closes.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

private class DeleteOfflineAndCollapse(
    private val onDeleteOffline: (String) -> Unit,
    private val track: MusicTrack,
    private val collapseActions: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDeleteOffline(track.id)
        collapseActions()
    }
}
