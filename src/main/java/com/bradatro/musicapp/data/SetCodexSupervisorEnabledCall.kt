/*
 * Holds one enabled flag, and when invoked passes it to setCodexSupervisorEnabled, returning the
 * CodexSupervisorControl it produces.
 */
package com.bradatro.musicapp.data

private class SetCodexSupervisorEnabledCall(
    private val enabled: Boolean,
) : suspend (MusicApi, String) -> CodexSupervisorControl {
    override suspend fun invoke(api: MusicApi, baseUrl: String): CodexSupervisorControl = api.setCodexSupervisorEnabled(
        enabled = enabled,
    )
}
