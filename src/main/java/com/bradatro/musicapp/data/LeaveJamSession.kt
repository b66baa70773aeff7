/*
 * Asks the API to leave the jam session and returns its Boolean.
 */
package com.bradatro.musicapp.data

suspend fun leaveJamSession(api: MusicApi, baseUrl: String): Boolean {
    return api.leaveJamSession()
}
