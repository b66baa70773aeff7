/*
 * Builds history row keys from the track id plus its index, so the same track played twice still
 * gets distinct keys.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal object QueueHistoryKey : (Int, MusicTrack) -> Any {
    override fun invoke(index: Int, track: MusicTrack): Any {
        // For example, id "a" at index 3 gives "history:a:3".
        return "history:${track.id}:$index"
    }
}
