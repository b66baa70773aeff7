/*
 * Keys a queue track by its id alone, so two tracks with equal ids get equal keys.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal object QueueTrackIdKey : (MusicTrack) -> Any {
    override fun invoke(track: MusicTrack) = track.id
}
