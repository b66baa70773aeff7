/*
 * Binds one track to an add-to-playlist callback and forwards it whenever this no-argument handler
 * is invoked.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class AddTrackToPlaylistAction(
    private val onAddToPlaylist: (MusicTrack) -> Unit,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() {
        onAddToPlaylist(track)
    }
}
