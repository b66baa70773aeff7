/*
 * Composable body of the playlist dropdown. It shows a fixed first entry, then one entry per
 * playlist with its name and item count. Each entry's click handler is a small class cached with
 * remember. The handlers share the selected-id and menu-expanded states with the caller, so a
 * click updates state the parent reads.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextOverflow
import com.bradatro.musicapp.data.MusicPlaylist

internal class PlaylistDropdownContent(
    private val selectedPlaylistIdDelegate: MutableState<Int?>,
    private val playlists: List<MusicPlaylist>,
    private val playlistMenuExpandedDelegate: MutableState<Boolean>,
    private val playlistItems: Map<Int, Set<String>>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
        dropdownMenu: ColumnScope,
    ) {
        DropdownMenuItem(
            text = {
                Text("Todas las canciones")
            },
            onClick = remember(selectedPlaylistIdDelegate) {
                // Cached until the selection state object changes.
                PlaylistMenuDismiss(selectedPlaylistIdDelegate, playlistMenuExpandedDelegate)
            }
        )
        playlists
            .forEach { playlist ->
                val count = playlistItems[playlist.id]?.size ?: 0
                DropdownMenuItem(
                    text = {
                        Text(
                            text =
                                "${playlist.name} ($count)",
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    },
                    onClick = remember(selectedPlaylistIdDelegate, playlist) {
                        PlaylistItemClick(playlist, selectedPlaylistIdDelegate, playlistMenuExpandedDelegate)
                    }
                )
            }
    }
}
