/*
 * Groups the library tracks that match one internet item identity into a same-node match, remote
 * matches and possible matches.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

data class InternetLibraryMatch(
    val identity: String,
    val sameNodeTrack: MusicTrack? = null,
    val remoteTracks: List<MusicTrack> = emptyList(),
    val possibleTracks: List<MusicTrack> = emptyList()
) {
    val isSameNode: Boolean get() = sameNodeTrack != null
    /**
     * A same-node track takes precedence, so remote matches call for review only when
     * sameNodeTrack is null.
     */
    val requiresRemoteReview: Boolean get() = sameNodeTrack == null && remoteTracks.isNotEmpty()
}
