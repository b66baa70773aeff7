/*
 * Draws one track of the selected own playlist inside a rounded, slightly translucent surface and
 * delegates the row itself to PlaylistTrackRow. The index, the whole ownTracks list, the reorder
 * callback and the shared removeTarget state are passed through unchanged, so reordering and
 * removal stay with the caller's callback and state.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack

internal class PlaylistOwnTrackItem(
    private val items: List<MusicTrack>,
    private val selectedOwn: MusicPlaylist,
    private val actionLoading: Boolean,
    private val ownTracks: List<MusicTrack>,
    private val onReorder: (Int, List<MusicTrack>) -> Unit,
    private val removeTarget: MutableState<Pair<MusicPlaylist, MusicTrack>?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws before anything is drawn.
        val track = items[index]
        // The test tag embeds the track id, so each row has its own tag, for example
        // playlist_own_track_42 for a track whose id is 42.
        Surface(
            modifier = Modifier
                .testTag("playlist_own_track_${track.id}"),
            shape = RoundedCornerShape(14.dp),
            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.84f),
            tonalElevation = 1.dp,
        ) {
            // A new PlaylistTrackRow is built on every composition; it gets both the current track
            // and its index, together with the full ownTracks list that onReorder works on.
            PlaylistTrackRow(
                index = index,
                selectedOwn = selectedOwn,
                actionLoading = actionLoading,
                track = track,
                ownTracks = ownTracks,
                onReorder = onReorder,
                removeTarget = removeTarget,
            ).Content()
        }
    }
}
