/*
 * Renders one public playlist row at the given index, with a click action that records the
 * selection in the shared selectedPublicId state.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.PublicMusicPlaylist

internal class PublicPlaylistListItem(
    private val items: List<PublicMusicPlaylist>,
    private val selectedPublicId: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val playlist = items[index]
        // Only the first four tracks are passed as the preview; a playlist with two tracks gets a
        // two-track preview.
        PublicPlaylistManagerRow(
            playlist = playlist,
            previewTracks = playlist.items.take(4),
            onClick = PublicPlaylistSelectAction(playlist, selectedPublicId),
        )
    }
}
