package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

/**
 * Keys lazy list rows by track id, ignoring position.
 * Stateless, so one shared instance serves every call and returns track.id unchanged.
 */
internal object TrackIdSelector : Function2<Int, MusicTrack, Any>, Function1<MusicTrack, Any> {
    override operator fun invoke(
        index: Int,
        track: MusicTrack
    ): Any {
        return track.id
    }

    override fun invoke(track: MusicTrack): Any {
        return track.id
    }
}
