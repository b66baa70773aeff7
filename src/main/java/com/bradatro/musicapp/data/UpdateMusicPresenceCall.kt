/*
 * Reports the online flag to the API and returns the presence snapshot it answers with.
 */
package com.bradatro.musicapp.data

internal suspend fun updateMusicPresenceCall(api: MusicApi, baseUrl: String, online: Boolean): MusicPresenceSnapshot =
    api.updateMusicPresence(online)
