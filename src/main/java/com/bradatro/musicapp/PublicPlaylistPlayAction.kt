/*
 * Click action that starts playback by handing the whole track list of the given public playlist
 * to onPlay.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.PublicMusicPlaylist

internal class PublicPlaylistPlayAction(
    private val onPlay: (List<MusicTrack>) -> Unit,
    private val playlist: PublicMusicPlaylist,
) : () -> Unit {
    override fun invoke() {
        onPlay(playlist.items)
    }
}
