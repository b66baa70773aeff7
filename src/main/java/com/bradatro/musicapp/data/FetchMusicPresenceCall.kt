/*
 * Wraps the presence-snapshot fetch as a suspend API call, ignoring the base URL.
 */
package com.bradatro.musicapp.data

private class FetchMusicPresenceCall : suspend (MusicApi, String) -> MusicPresenceSnapshot {
    override suspend fun invoke(api: MusicApi, baseUrl: String): MusicPresenceSnapshot = api.fetchMusicPresence()
}
