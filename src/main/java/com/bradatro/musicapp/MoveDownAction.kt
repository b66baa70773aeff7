/*
 * Click handler that passes the playlist id to onReorder, along with the list movePlaylistTrack
 * returns for index → index + 1; it keeps no state between calls.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicPlaylist
import com.bradatro.musicapp.data.MusicTrack

internal class MoveDownAction(
    private val onReorder: (Int, List<MusicTrack>) -> Unit,
    private val selectedOwn: MusicPlaylist,
    private val ownTracks: List<MusicTrack>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onReorder(
            selectedOwn.id,
            movePlaylistTrack(
                currentTracks = ownTracks,
                fromIndex = index,
                toIndex = index + 1
            )
        )
    }
}
