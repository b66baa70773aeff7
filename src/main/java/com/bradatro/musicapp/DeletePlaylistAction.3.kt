package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

import com.bradatro.musicapp.data.MusicPlaylist

/**
 * Returns a click handler that marks this playlist as the delete target.
 */
internal fun DeletePlaylistAction(
    playlist: MusicPlaylist,
    deleteTarget: MutableState<MusicPlaylist?>
) = {
    deleteTarget.value = playlist
}
