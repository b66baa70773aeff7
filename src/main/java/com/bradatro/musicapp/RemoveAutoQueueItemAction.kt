/*
 * Forwards a track to the view model's removeAutoQueueItem as a one-argument function value.
 */
package com.bradatro.musicapp

internal class RemoveAutoQueueItemAction(
    private val vm: AppViewModel,
) : (com.bradatro.musicapp.data.MusicTrack) -> Unit {
    override fun invoke(p1: com.bradatro.musicapp.data.MusicTrack) =
        vm.removeAutoQueueItem(p1)
}
