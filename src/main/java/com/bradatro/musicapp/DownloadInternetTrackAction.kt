/*
 * Adapts the view model's internet-track download to a two-argument function, always passing true
 * as the middle argument.
 */
package com.bradatro.musicapp

internal class DownloadInternetTrackAction(
    private val vm: AppViewModel,
) : (com.bradatro.musicapp.data.MusicInternetItem, Boolean) -> Unit {
    override fun invoke(
        p1: com.bradatro.musicapp.data.MusicInternetItem,
        p2: Boolean,
    ) = vm.downloadInternetTrack(p1, true, p2)
}
