/*
 * Private suspend wrapper that deletes the track at scope and path, returning the delete result.
 */
package com.bradatro.musicapp.data

private suspend fun MusicApi.deleteMusicTrackOnApi(scope: String, path: String): MusicTrackDeleteResult {
    return deleteMusicTrack(scope, path)
}
