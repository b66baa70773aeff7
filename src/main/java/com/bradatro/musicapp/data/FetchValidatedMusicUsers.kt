/*
 * Returns the API's validated music users; baseUrl is not used.
 */
package com.bradatro.musicapp.data

suspend fun fetchValidatedMusicUsers(api: MusicApi, baseUrl: String): List<MusicValidatedUser> {
    return api.fetchValidatedMusicUsers()
}
