package com.bradatro.musicapp.data

/**
 * Holds a user id and an enabled flag, and when invoked passes both to setMusicUserAccess,
 * returning the resulting MusicValidatedUser.
 */
private class SetMusicUserAccessCall(
    private val userId: Int,
    private val enabled: Boolean,
) : suspend (MusicApi, String) -> MusicValidatedUser {
    override suspend fun invoke(api: MusicApi, baseUrl: String): MusicValidatedUser = api.setMusicUserAccess(
        userId = userId,
        enabled = enabled,
    )
}
