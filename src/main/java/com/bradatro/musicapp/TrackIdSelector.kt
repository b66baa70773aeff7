package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

/**
 * Keys lazy list rows by track id, ignoring position.
 */
internal object TrackIdSelector : Function2<Int, MusicTrack, Any> {
    override operator fun invoke(
        index: Int,
        track: MusicTrack
    ): Any {
        return track.id
    }
}
