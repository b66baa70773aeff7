/*
 * Zero-argument click handler that passes the Email destination to the open callback.
 */
package com.bradatro.musicapp

internal class AdminServerHubEmailOpen(
    private val onOpen: (AdminServerDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(AdminServerDestination.Email)
    }
}
