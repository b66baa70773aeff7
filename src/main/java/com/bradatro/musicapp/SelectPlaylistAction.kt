package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

import com.bradatro.musicapp.data.MusicPlaylist

// Toggles the playlist selection and returns to the library root.
internal fun SelectPlaylistAction(
    playlist: MusicPlaylist,
    selectedPlaylistId: MutableState<Int?>,
    currentFolder: MutableState<String>
) = {
    selectedPlaylistId.value = if (selectedPlaylistId.value == playlist.id) null else playlist.id
    currentFolder.value = ""
}
