/*
 * Passes the online search playlists toggle straight to the view model.
 */
package com.bradatro.musicapp

internal class OnlineSearchPlaylistsToggle(
    private val viewModel: AppViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setOnlineSearchPlaylistsEnabled(enabled)
    }
}
