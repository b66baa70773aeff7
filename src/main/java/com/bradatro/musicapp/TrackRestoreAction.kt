package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack
import kotlin.jvm.internal.Lambda

private class TrackRestoreAction(
    private val onRestore: (MusicTrack) -> Unit,
    private val track: MusicTrack,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Binds the track so that the row gets a no-argument handler.
     */
    override fun invoke() = onRestore(track)
}
