/*
 * Lays out the folder download button's row: an icon, a small gap, then a label that carries the
 * pending track count.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.MusicTrack

@Composable
internal fun RowScope.FolderDownloadButtonContent(
    pendingFolderTracks: List<MusicTrack>,
    buttonLabel: String
) {
    // A null content description marks the icon as decorative, so the text label is what describes
    // the button.
    Icon(Icons.Outlined.Download, null)
    Spacer(Modifier.width(6.dp))
    // For a label of "Download" with 3 pending tracks, this shows "Download (3)"; with an empty
    // list it shows only the bare label.
    Text(if (pendingFolderTracks.isNotEmpty()) "$buttonLabel (${pendingFolderTracks.size})" else buttonLabel)
}
