/*
 * Wraps the view model's loadPublicPlaylists call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class LoadPublicPlaylistsAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.loadPublicPlaylists()
}
