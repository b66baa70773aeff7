/*
 * Wraps the view model's loadMorePublicPlaylists call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class LoadMorePublicPlaylistsAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.loadMorePublicPlaylists()
}
