/*
 * Forwards a track to the view model's removeQueueHistoryTrack as a one-argument function value.
 */
package com.bradatro.musicapp

internal class RemoveQueueHistoryTrackAction(
    private val vm: AppViewModel,
) : (com.bradatro.musicapp.data.MusicTrack) -> Unit {
    override fun invoke(p1: com.bradatro.musicapp.data.MusicTrack) =
        vm.removeQueueHistoryTrack(p1)
}
