/*
 * Logs each play request before handing the track to the view model.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.bugreport.BugReportLog
import com.bradatro.musicapp.data.MusicTrack

internal class PlayRequestedAction(
    private val viewModel: AppViewModel
) : (MusicTrack) -> Unit {
    override fun invoke(track: MusicTrack) {
        // A track counts as remote when its contributor server id is nonzero: id 0 logs false, id
        // 5 logs true.
        BugReportLog.event(
            "playback",
            "play_requested",
            mapOf(
                "scope" to track.scope,
                "remote" to (track.contributorServerId != 0).toString()
            )
        )
        viewModel.playTrack(track)
    }
}
