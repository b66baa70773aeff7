/*
 * Adds one clickable row per available playlist to a lazy list, and tapping a row passes that
 * playlist's id to onSaveExisting. The instance serves as LazyListScope content, so rows appear in
 * list order, each keyed by playlistKey so Compose can follow rows when the list changes. Each row
 * shows a music icon, the name on one ellipsized line and a trailing arrow.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.LibraryMusic
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.MusicPlaylist

internal class SaveQueueListContent(
    private val availablePlaylists: List<MusicPlaylist>,
    private val onSaveExisting: (Int) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Captured once so the key lambda and item content index the same list the count came
        // from.
        val currentAvailablePlaylists = availablePlaylists
        lazyColumn.items(
            count = currentAvailablePlaylists.size,
            key = { index -> playlistKey(currentAvailablePlaylists[index]) },
            contentType = { null }
        ) { index ->
            val playlist = currentAvailablePlaylists[index]
            // Remembered against both the callback and the playlist, so the click lambda survives
            // recomposition until either changes.
            val onClick = remember(onSaveExisting, playlist) {
                { onSaveExisting(playlist.id) }
            }
            Surface(
                onClick = onClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("queue_save_playlist_${playlist.id}"),
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.62f)
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 11.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Outlined.LibraryMusic,
                        contentDescription = null,
                        modifier = Modifier.size(19.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = playlist.name,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleSmall,
                        modifier = Modifier.weight(1f)
                    )
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}
