/*
 * Passes a jam session and its resolved queue, both unchanged, straight to synchronizePlayerToJam.
 */
package com.bradatro.musicapp.player

import com.bradatro.musicapp.ResolvedJamQueueTrack
import com.bradatro.musicapp.data.MusicJamSession

private fun PlaybackService.synchronizeBackgroundJamSession(
    session: MusicJamSession,
    resolvedQueue: List<ResolvedJamQueueTrack>
) {
    synchronizePlayerToJam(session, resolvedQueue)
}
