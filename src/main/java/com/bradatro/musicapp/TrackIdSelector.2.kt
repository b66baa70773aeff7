package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

/**
 * Stateless, so one shared instance serves every call and returns track.id unchanged.
 */
private object TrackIdSelector : Function1<MusicTrack, String> {
    override fun invoke(track: MusicTrack): String {
        return track.id
    }
}
