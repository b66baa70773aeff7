package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

import com.bradatro.musicapp.data.MusicPlaylist

/**
 * Returns a click handler that marks this playlist as the rename target.
 */
internal fun RenamePlaylistAction(
    playlist: MusicPlaylist,
    renameTarget: MutableState<MusicPlaylist?>
) = {
    renameTarget.value = playlist
}
