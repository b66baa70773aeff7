/*
 * Passes the playlist's id to the add callback, then signals completion.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicPlaylist

internal class AddToPlaylistAction(
    private val onAddToPlaylist: (Int) -> Unit,
    private val playlist: MusicPlaylist,
    private val onComplete: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // onComplete runs only after the add callback has returned.
        onAddToPlaylist(playlist.id); onComplete()
    }
}
