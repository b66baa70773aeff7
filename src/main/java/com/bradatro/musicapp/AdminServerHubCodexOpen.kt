/*
 * Zero-argument click handler that passes the Codex destination to the open callback.
 */
package com.bradatro.musicapp

internal class AdminServerHubCodexOpen(
    private val onOpen: (AdminServerDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(AdminServerDestination.Codex)
    }
}
