/*
 * Holds a playlist id and new name, and when invoked with a MusicApi passes both to
 * renamePlaylist, returning its Boolean.
 */
package com.bradatro.musicapp.data

private class RenamePlaylistCall(
    private val playlistId: Int,
    private val name: String,
) : suspend (MusicApi, String) -> Boolean {
    override suspend fun invoke(api: MusicApi, baseUrl: String): Boolean = api.renamePlaylist(
        playlistId = playlistId,
        name = name,
    )
}
