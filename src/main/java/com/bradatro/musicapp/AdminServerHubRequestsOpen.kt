/*
 * Zero-argument click handler that forwards the Requests destination to the open callback.
 */
package com.bradatro.musicapp

internal class AdminServerHubRequestsOpen(
    private val onOpen: (AdminServerDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(AdminServerDestination.Requests)
    }
}
