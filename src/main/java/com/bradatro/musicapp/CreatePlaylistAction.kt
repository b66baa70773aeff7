package com.bradatro.musicapp

/**
 * The string reaches vm.createPlaylist exactly as given, without trimming.
 */
internal class CreatePlaylistAction(
    private val vm: AppViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) = vm.createPlaylist(p1)
}
