/*
 * Renders the outlined check-circle icon shown on a selected track, with a screen-reader
 * description that names the track.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicTrack

@Composable
private fun SimpleTrackCheckIcon(track: MusicTrack, gridSize: LibraryGridSize) {
    // Padding comes before size, so the 7 dp sits outside the icon, whose own size comes from
    // gridSize.actionIconSizeDp.
    Icon(
        Icons.Outlined.CheckCircle,
        "Quitar ${track.displayTitle} de la selección",
        Modifier
            .padding(7.dp)
            .size(gridSize.actionIconSizeDp.dp),
    )
}
