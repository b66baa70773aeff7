/*
 * Zero-argument click handler that forwards the Accounts destination to the open callback.
 */
package com.bradatro.musicapp

internal class AdminServerHubAccountsOpen(
    private val onOpen: (AdminServerDestination) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpen(AdminServerDestination.Accounts)
    }
}
