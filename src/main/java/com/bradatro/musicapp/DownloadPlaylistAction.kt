package com.bradatro.musicapp

/**
 * Passes the Int and flag to vm.downloadPlaylist with no range check here.
 */
internal class DownloadPlaylistAction(
    private val vm: AppViewModel,
) : (Int, Boolean) -> Unit {
    override fun invoke(
        p1: Int,
        p2: Boolean,
    ) = vm.downloadPlaylist(p1, p2)
}
