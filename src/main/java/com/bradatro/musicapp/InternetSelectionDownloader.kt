/*
 * Forwards the chosen internet items, a create-playlist flag and a playlist name to the view
 * model's download, using named arguments so the parameter order there does not matter.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicInternetItem

internal class InternetSelectionDownloader(
    private val viewModel: AppViewModel
) : (List<MusicInternetItem>, Boolean, String) -> Unit {
    override fun invoke(
        items: List<MusicInternetItem>,
        createPlaylist: Boolean,
        playlistName: String
    ) {
        // The second parameter keeps its default value
        viewModel.downloadInternetSelection(
            items = items,
            createPlaylist = createPlaylist,
            playlistName = playlistName
        )
    }
}
