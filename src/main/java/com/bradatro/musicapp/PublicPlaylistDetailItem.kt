/*
 * Renders the detail card for the selected public playlist as a single lazy-list item. The play
 * and copy actions are built from the constructor values on each composition.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.PublicMusicPlaylist

internal class PublicPlaylistDetailItem(
    private val selectedPublic: PublicMusicPlaylist,
    private val actionLoading: Boolean,
    private val publicPlaybackBlockedReason: String,
    private val onPlay: (List<MusicTrack>) -> Unit,
    private val copyTarget: MutableState<PublicMusicPlaylist?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The arguments are positional, so their order must match PublicPlaylistDetailCard's
        // parameters. The play action sends the playlist's items to onPlay, and the copy action
        // stores the playlist in copyTarget.
        PublicPlaylistDetailCard(
            selectedPublic,
            actionLoading,
            publicPlaybackBlockedReason,
            PublicPlaylistPlayAction(onPlay, selectedPublic),
            PublicPlaylistCopyAction(selectedPublic, copyTarget),
        )
    }
}
