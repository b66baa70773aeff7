/*
 * Wraps the view model's loadPlaylists call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class LoadPlaylistsAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.loadPlaylists()
}
