/*
 * Offers two download callbacks: one forwards a playlist id and flag to the view model, the other
 * binds a playlist into a no-argument function.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicPlaylist

internal class DownloadPlaylistAction(
    private val vm: AppViewModel,
) : (Int, Boolean) -> Unit {
    override fun invoke(
        p1: Int,
        p2: Boolean,
    ) = vm.downloadPlaylist(p1, p2)
}

internal fun DownloadPlaylistAction(
    onDownloadPlaylist: (MusicPlaylist) -> Unit,
    playlist: MusicPlaylist
) = {
    onDownloadPlaylist(playlist)
}
