/*
 * Returns a callback that copies the current folder's label and tracks into state, then opens the
 * folder download dialog.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

import com.bradatro.musicapp.data.MusicTrack

/**
 * A blank folder gets the "Biblioteca" label, and a folder such as "rock" becomes "/rock". The
 * tracks stored are the list passed in when this action was built.
 */
internal fun FolderDownloadClickAction(
    currentFolderNorm: String,
    folderTracks: List<MusicTrack>,
    folderDownloadLabel: MutableState<String>,
    folderDownloadTracks: MutableState<List<MusicTrack>>,
    showFolderDownloadDialog: MutableState<Boolean>
) = {
    folderDownloadLabel.value = if (currentFolderNorm.isBlank()) "Biblioteca" else "/$currentFolderNorm"
    folderDownloadTracks.value = folderTracks
    showFolderDownloadDialog.value = true
}
