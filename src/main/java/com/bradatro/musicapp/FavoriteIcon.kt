/*
 * Draws a favorite icon for the track. When track.favorite is true it uses the Favorite glyph
 * tinted with the primary color, and otherwise the FavoriteBorder glyph tinted with
 * onSurfaceVariant.
 */
package com.bradatro.musicapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.data.MusicTrack

private class FavoriteIcon(
    private val track: MusicTrack
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // No size modifier is given, so Icon's default size applies; FavoriteIconSmall is the 18
        // dp variant.
        Icon(
            imageVector = if (track.favorite) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
            contentDescription = "Favorito",
            tint = if (track.favorite) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
