/*
 * Builds a horizontally scrolling row of playlist cards, with each card's track count read from
 * the map of playlist ids to track-id sets.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicPlaylist

@Composable
internal fun LazyItemScope.HomePlaylistRowItem(
    visiblePlaylists: List<MusicPlaylist>,
    playlistItems: Map<Int, Set<String>>,
    onOpenPlaylist: (Int) -> Unit
) {
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Keying by playlist id keeps each card's item state tied to its playlist when the list
        // changes order.
        items(visiblePlaylists, key = { it.id }) { playlist ->
            val ids = playlistItems[playlist.id].orEmpty()
            HomePlaylistCard(
                playlist = playlist,
                trackCount = ids.size,
                onClick = { onOpenPlaylist(playlist.id) }
            )
        }
    }
}
