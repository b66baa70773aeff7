/*
 * Sends a user's admin flag to the API and returns the user it answers with.
 */
package com.bradatro.musicapp.data

internal suspend fun setMusicUserAdminCall(api: MusicApi, baseUrl: String, userId: Int, isAdmin: Boolean): MusicValidatedUser =
    api.setMusicUserAdmin(userId, isAdmin)
