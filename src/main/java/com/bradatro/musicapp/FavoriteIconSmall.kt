/*
 * Draws the same favorite icon as FavoriteIcon, fixed at 18 dp. Both the glyph and the tint follow
 * track.favorite: primary with the Favorite glyph when it is true, and onSurfaceVariant with
 * FavoriteBorder when it is false.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicTrack

private class FavoriteIconSmall(
    private val track: MusicTrack
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The contentDescription stays fixed whatever the favorite state, so screen readers
        // announce the same label either way.
        Icon(
            imageVector = if (track.favorite) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
            contentDescription = "Favorito",
            modifier = Modifier.size(18.dp),
            tint = if (track.favorite) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
