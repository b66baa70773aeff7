/*
 * Private suspend wrapper that deletes a user by id and returns the Int from deleteMusicUser.
 */
package com.bradatro.musicapp.data

private suspend fun MusicApi.deleteMusicUserOnApi(userId: Int): Int {
    return deleteMusicUser(userId)
}
