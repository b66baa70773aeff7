/*
 * Wraps the folder-list fetch as a suspend API call, ignoring the base URL.
 */
package com.bradatro.musicapp.data

private class FetchMusicFoldersCall : suspend (MusicApi, String) -> List<MusicFolder> {
    override suspend fun invoke(api: MusicApi, baseUrl: String): List<MusicFolder> = api.fetchMusicFolders()
}
