/*
 * Passes an internet item straight to the view model's previewInternetTrack as a one-argument
 * function.
 */
package com.bradatro.musicapp

internal class PreviewInternetTrackAction(
    private val vm: AppViewModel,
) : (com.bradatro.musicapp.data.MusicInternetItem) -> Unit {
    override fun invoke(p1: com.bradatro.musicapp.data.MusicInternetItem) = vm.previewInternetTrack(p1)
}
