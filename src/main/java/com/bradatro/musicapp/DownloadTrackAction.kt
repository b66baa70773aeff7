/*
 * Forwards a track and a boolean flag unchanged to the view model's downloadTrack.
 */
package com.bradatro.musicapp

internal class DownloadTrackAction(
    private val vm: AppViewModel,
) : (com.bradatro.musicapp.data.MusicTrack, Boolean) -> Unit {
    override fun invoke(
        p1: com.bradatro.musicapp.data.MusicTrack,
        p2: Boolean,
    ) = vm.downloadTrack(p1, p2)
}
