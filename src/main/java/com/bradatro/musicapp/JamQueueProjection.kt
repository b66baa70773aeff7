/*
 * A jam queue view: a resolved current track, the resolved upcoming tracks, and a history of plain
 * tracks.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

data class JamQueueProjection(
    val current: ResolvedJamQueueTrack?,
    val upcoming: List<ResolvedJamQueueTrack>,
    val history: List<MusicTrack>
)
