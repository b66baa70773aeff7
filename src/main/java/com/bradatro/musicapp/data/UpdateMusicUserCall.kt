/*
 * Sends a user's username and optional email to the API and returns the validated user.
 */
package com.bradatro.musicapp.data

internal suspend fun updateMusicUserCall(api: MusicApi, baseUrl: String, userId: Int, username: String, email: String?): MusicValidatedUser =
    api.updateMusicUser(userId, username, email)
