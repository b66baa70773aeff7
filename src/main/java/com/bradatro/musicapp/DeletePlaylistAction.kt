package com.bradatro.musicapp

/**
 * p1 reaches vm.deletePlaylist directly; there is no confirmation step here.
 */
internal class DeletePlaylistAction(
    private val vm: AppViewModel,
) : (Int) -> Unit {
    override fun invoke(p1: Int) = vm.deletePlaylist(p1)
}
