/*
 * Binds one track to an onRestore callback as a no-argument click action.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

private class TrackRestoreAction(
    private val onRestore: (MusicTrack) -> Unit,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() = onRestore(track)
}
