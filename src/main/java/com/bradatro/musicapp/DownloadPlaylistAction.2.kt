package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicPlaylist

/**
 * Returns a handler that defers to the caller with the playlist captured here.
 */
internal fun DownloadPlaylistAction(
    onDownloadPlaylist: (MusicPlaylist) -> Unit,
    playlist: MusicPlaylist
) = {
    onDownloadPlaylist(playlist)
}
