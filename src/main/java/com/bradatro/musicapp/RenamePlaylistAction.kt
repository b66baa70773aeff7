package com.bradatro.musicapp

/**
 * Passes the Int and the new name to vm.renamePlaylist in order.
 */
internal class RenamePlaylistAction(
    private val vm: AppViewModel,
) : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) = vm.renamePlaylist(p1, p2)
}
