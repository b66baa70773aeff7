/*
 * Asks the API to make music public and returns its result.
 */
package com.bradatro.musicapp.data

suspend fun makeMusicPublic(api: MusicApi, baseUrl: String): MusicPublishResult {
    return api.makeMusicPublic()
}
