/*
 * Passes prompt, history, scope and size straight to the API and returns its playlist.
 */
package com.bradatro.musicapp.data

suspend fun generateMusicAiPlaylist(
    api: MusicApi,
    baseUrl: String,
    prompt: String,
    history: List<MusicAiChatMessage>,
    scope: String,
    size: Int
): MusicAiGeneratedPlaylist {
    return api.generateMusicAiPlaylist(prompt, history, scope, size)
}
