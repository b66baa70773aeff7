/*
 * Renders one row of the own-playlist list. It takes the playlist at the given index, gets its
 * track count and preview tracks from the two maps keyed by playlist id, and passes them to
 * OwnPlaylistManagerRow with a click action tied to the shared selectedOwnId state.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack

internal class OwnPlaylistItem(
    private val items: List<MusicPlaylist>,
    private val playlistItems: Map<Int, Set<String>>,
    private val ownPreviewTracks: Map<Int, List<MusicTrack>>,
    private val selectedOwnId: MutableState<Int?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val playlist = items[index]
        // Loaded item ids take precedence over the stored track count.
        val trackCount = playlistItems[playlist.id]?.size ?: playlist.trackCount
        // A playlist with no preview entry gets an empty list instead of null.
        val previewTracks = ownPreviewTracks[playlist.id].orEmpty()
        // The same action instance is kept across recompositions until selectedOwnId or the
        // playlist changes.
        val onClick = remember(selectedOwnId, playlist) { OwnPlaylistSelectAction(playlist, selectedOwnId) }
        OwnPlaylistManagerRow(
            playlist = playlist,
            trackCount = trackCount,
            previewTracks = previewTracks,
            onClick = onClick,
        )
    }
}
