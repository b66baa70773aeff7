/*
 * Renders the quick favorite toggle for a track: an icon button that calls onToggleFavorite, whose
 * heart icon, description and tint all follow track.favorite.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicTrack

@Composable
private fun SimpleTrackFavoriteButton(
    onToggleFavorite: () -> Unit,
    listActionSizeDp: Float,
    track: MusicTrack,
    gridSize: LibraryGridSize,
) {
    // The touch area uses listActionSizeDp while the icon inside uses gridSize.actionIconSizeDp,
    // so the two sizes are set independently; the test tag lets UI tests find this button.
    IconButton(
        onClick = onToggleFavorite,
        modifier = Modifier
            .size(listActionSizeDp.dp)
            .testTag("track_favorite_quick"),
    ) {
        // A favorite shows the filled heart in the primary color and offers removal; otherwise the
        // outline in onSurfaceVariant offers adding it.
        Icon(
            if (track.favorite) {
                Icons.Outlined.Favorite
            } else {
                Icons.Outlined.FavoriteBorder
            },
            if (track.favorite) {
                "Quitar ${track.displayTitle} de favoritas"
            } else {
                "Añadir ${track.displayTitle} a favoritas"
            },
            modifier = Modifier.size(gridSize.actionIconSizeDp.dp),
            tint = if (track.favorite) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }
}
