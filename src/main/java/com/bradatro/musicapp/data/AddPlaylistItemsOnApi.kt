/*
 * Private suspend wrapper that passes playlist id, name and tracks unchanged to addPlaylistItems.
 */
package com.bradatro.musicapp.data

private suspend fun MusicApi.addPlaylistItemsOnApi(playlistId: Int?, name: String, items: List<MusicTrack>): PlaylistBulkAddResult {
    return addPlaylistItems(playlistId, name, items)
}
