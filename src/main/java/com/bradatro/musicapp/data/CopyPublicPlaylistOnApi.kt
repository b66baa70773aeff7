/*
 * Private suspend wrapper that copies a public playlist under a new name via copyPublicPlaylist.
 */
package com.bradatro.musicapp.data

private suspend fun MusicApi.copyPublicPlaylistOnApi(publicId: String, name: String): PublicPlaylistCopyResult {
    return copyPublicPlaylist(publicId, name)
}
