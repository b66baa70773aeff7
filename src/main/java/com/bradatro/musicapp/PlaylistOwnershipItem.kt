/*
 * Lazy-list item that shows the header card for one owned playlist. It turns the constructor's
 * callbacks and MutableState targets into click objects and hands them to PlaylistOwnershipCard
 * with the track count. The play action is rebuilt on every composition. The rename, visibility
 * and delete clicks are remembered per playlist.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack

internal class PlaylistOwnershipItem(
    private val selectedOwn: MusicPlaylist,
    private val ownTracks: List<MusicTrack>,
    private val actionLoading: Boolean,
    private val onPlay: (List<MusicTrack>) -> Unit,
    private val renameTarget: MutableState<MusicPlaylist?>,
    private val visibilityTarget: MutableState<Pair<MusicPlaylist, Boolean>?>,
    private val deleteTarget: MutableState<MusicPlaylist?>
) {
    @Composable
    fun LazyItemScope.Content() {
        val selectedOwn = selectedOwn
        val ownTracks = ownTracks
        val actionLoading = actionLoading
        // Not remembered, so it always wraps the current ownTracks, even when the list changes
        // while selectedOwn stays the same.
        val onPlay = PlaylistPlayAction(
            onPlay = onPlay,
            tracks = ownTracks
        )
        // These locals shadow the MutableState fields and hold click objects. They are kept across
        // recompositions and rebuilt only when selectedOwn stops being equal to its previous
        // value.
        val renameTarget = remember(selectedOwn) {
                RenameClick(
                    selectedOwn = selectedOwn,
                    renameTarget = renameTarget
                )
            }
        val visibilityTarget = remember(selectedOwn) {
                VisibilityClick(
                    selectedOwn = selectedOwn,
                    visibilityTarget = visibilityTarget
                )
            }
        val deleteTarget = remember(selectedOwn) {
                DeleteClick(
                    selectedOwn = selectedOwn,
                    deleteTarget = deleteTarget
                )
            }
        // trackCount comes from ownTracks.size. An empty list therefore shows 0, even though the
        // card still gets a play action.
        PlaylistOwnershipCard(
            playlist = selectedOwn,
            trackCount = ownTracks.size,
            loading = actionLoading,
            onPlay = onPlay,
            onRename = renameTarget,
            onVisibilityChange = visibilityTarget,
            onDelete = deleteTarget
        )
    }
}
