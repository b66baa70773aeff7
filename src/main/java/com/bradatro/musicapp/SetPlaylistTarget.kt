/*
 * Stores the track it receives as the current playlist target in shared Compose state.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

private class SetPlaylistTarget(
    private val playlistTarget: androidx.compose.runtime.MutableState<MusicTrack?>
) : Function1<MusicTrack, Unit> {
    override fun invoke(it: MusicTrack) { playlistTarget.value = it }
}
