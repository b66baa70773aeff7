/*
 * Holds a scope, source path, destination and optional playlist id, and when invoked passes all
 * four to saveTrackToCloud. A null playlist id is forwarded as null.
 */
package com.bradatro.musicapp.data

private class SaveTrackToCloudCall(
    private val scope: String,
    private val path: String,
    private val dest: String,
    private val playlistId: Int?,
) : suspend (MusicApi, String) -> CloudSaveResult {
    override suspend fun invoke(api: MusicApi, baseUrl: String): CloudSaveResult = api.saveTrackToCloud(
        scope = scope,
        path = path,
        dest = dest,
        playlistId = playlistId,
    )
}
