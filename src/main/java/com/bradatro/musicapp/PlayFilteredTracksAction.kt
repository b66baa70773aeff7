/*
 * Action that hands the filtered tracks, prepared through preparePlayResults, to the play
 * callback.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicTrack

internal class PlayFilteredTracksAction(
    private val onPlayTracks: (List<MusicTrack>) -> Unit,
    private val filteredTracks: List<MusicTrack>,
    private val randomizePlayResults: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The randomize flag is read at call time, so a toggle made after construction still
        // applies.
        onPlayTracks(
            filteredTracks
                .preparePlayResults(randomizePlayResults.value)
        )
    }
}
