/*
 * Fills a row-scoped content slot with a save icon, an 8 dp gap and a label whose wording depends
 * on whether the playlist is already owned.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.PublicMusicPlaylist

internal class PublicPlaylistSaveIconContent(
    private val playlist: PublicMusicPlaylist,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Null description makes screen readers skip the icon, and the label beside it carries the
        // meaning.
        Icon(Icons.Outlined.Save, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        // Owned playlists read "Ya es tuya"; any other playlist offers to save an own copy.
        Text(if (playlist.owned) "Ya es tuya" else "Guardar copia propia")
    }

}
