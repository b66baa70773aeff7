/*
 * Holds a playlist id and an ordered list of item ids, and when invoked passes both to
 * reorderPlaylist, returning its Boolean unchanged.
 */
package com.bradatro.musicapp.data

private class ReorderPlaylistCall(
    private val playlistId: Int,
    private val itemIds: List<String>,
) : suspend (MusicApi, String) -> Boolean {
    override suspend fun invoke(api: MusicApi, baseUrl: String): Boolean = api.reorderPlaylist(
        playlistId = playlistId,
        itemIds = itemIds,
    )
}
