/*
 * Key function that ignores the index and uses the track's id as the key.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal class TrackIdKey : (Int, MusicTrack) -> Any {
    override fun invoke(index: Int, track: MusicTrack): Any {
        return track.id
    }
}
